/*
 * Exercises the Wi-Fi Direct and Bluetooth transports without radios. Wi-Fi Direct sender and
 * receiver tasks talk over loopback sockets on the InitActivity executor. Bluetooth links run on
 * Robolectric's shadow sockets, whose input feeder and output sink stand in for the peer. The
 * tests check five things: the receiver passes on only Bro objects, a failed send gives back its
 * socket permit, a failed Wi-Fi Direct connect can be tried again, queued Bluetooth objects are
 * written in order, and connecting or a broken link neither blocks the caller nor crashes. Tests
 * that enable a manager singleton switch it off at the end.
 */
package es.drarafen.comms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import es.drarafen.SherlockApp;
import es.drarafen.activities.InitActivity;
import es.drarafen.comms.bluetooth.BluetoothManager;
import es.drarafen.comms.bluetooth.ReceiveAndSendObject;
import es.drarafen.comms.wifidirect.Bro;
import es.drarafen.comms.wifidirect.ReceiveObject;
import es.drarafen.comms.wifidirect.SendObject;
import es.drarafen.comms.wifidirect.WiFiDirectManager;
import es.drarafen.gps.GPSCoordinate;
import es.drarafen.objects.MovingObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** The older transports, Wi-Fi Direct on 127.0.0.1 and Bluetooth on Robolectric's sockets. */
@RunWith(RobolectricTestRunner.class)
public class TransportsTest {
	/**
	 * The UUID the Bluetooth manager uses for its service.
	 */
	private static final UUID SPP = UUID.fromString(BluetoothManager.BLUETOOTH_UUID);
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	@Before
	public void setUp() {
		Robolectric.buildActivity(InitActivity.class).setup();
		WiFiDirectManager.getInstance();
	}

	private static void send(int port, Object object) throws Exception {
		try {
			new SendObject(null, port, "127.0.0.1").executeOnExecutor(InitActivity.getInstance().exec, object).get(5, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// the sender failed
		}
	}

	@Test
	public void wifiDirectReceiverTakesEveryPeersBroAndNothingElse() throws Exception {
		// A free port is found by opening a ServerSocket on port 0 and closing it.
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		final List<Object> got = new CopyOnWriteArrayList<Object>();
		new ReceiveObject(null, port) {
			@Override
			protected void onProgressUpdate(Object... values) {
				got.add(values[0]);
			}
		}.executeOnExecutor(InitActivity.getInstance().exec);
		// Retries every 50 ms until the receiver accepts a connection, so the sends below do not
		// race the receiver's start.
		while (true)
			try {
				new Socket("127.0.0.1", port).close();	// a peer that leaves at once
				break;
			} catch (IOException listening) {
				Thread.sleep(50);
			}
		send(port, null);	// fails after connecting: gives its socket and lock back
		// One permit after the failed send shows the send released what it had taken.
		assertEquals(1, WiFiDirectManager.getInstance().socketAvailable.availablePermits());
		MovingObject bob = new MovingObject("bob", "Bob", "User", new GPSCoordinate(41.65, -0.88, 0.0), null, "bob@here.org", 1.5, 90.0, null);
		send(port, new Bro(bob, "02:00:00:00:00:01"));
		// A Date is not a Bro, so it must not reach onProgressUpdate; only the two Bro objects are
		// expected.
		send(port, new Date());
		send(port, new Bro(bob, "02:00:00:00:00:02"));
		// Polls up to 100 times, 50 ms apart, idling the main looper, where onProgressUpdate is
		// delivered, until two items arrive.
		for (int i = 0; i < 100 && got.size() < 2; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(2, got.size());
		assertEquals("02:00:00:00:00:01", ((Bro) got.get(0)).getMac());
		assertEquals("02:00:00:00:00:02", ((Bro) got.get(1)).getMac());
		assertEquals(41.65, ((Bro) got.get(1)).getLatitude(), 0);
	}

	@Test
	public void wifiDirectTriesAPeerAgainAfterAFailedConnect() {
		WiFiDirectManager wifi = WiFiDirectManager.getInstance();
		wifi.setEnabled(true);
		WifiP2pDevice peer = new WifiP2pDevice();
		peer.deviceAddress = "02:00:00:00:00:03";
		WifiP2pManager p2p = (WifiP2pManager) SherlockApp.getAppContext().getSystemService(Context.WIFI_P2P_SERVICE);
		p2p.initialize(SherlockApp.getAppContext(), getMainLooper(), null);	// the shadow's answers, reset after an earlier test
		int shown = ShadowDialog.getShownDialogs().size();
		for (int i = 0; i < 2; i++) {
			// Each round makes the next action fail; a dialog appears in the second round only if
			// the failed first attempt did not block a new one for the same peer.
			shadowOf(p2p).setNextActionFailure(WifiP2pManager.ERROR);
			wifi.connect(peer);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());	// "Connecting to" each time
		wifi.setEnabled(false);
	}

	@Test
	public void bluetoothSendsEveryQueuedObject() throws Exception {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		// An ObjectOutputStream writes its stream header on creation, so the link can build its
		// ObjectInputStream on the feeder without waiting.
		new ObjectOutputStream(shadowOf(socket).getInputStreamFeeder()).flush();	// the peer's stream header
		ReceiveAndSendObject link = new ReceiveAndSendObject(null, socket);
		String big = "x".repeat(3000);	// more than the link takes at once
		link.send(big);
		link.send("b");
		link.send("c");
		// Reads back what the link wrote; the objects must come out in the order they were queued.
		ObjectInputStream peer = new ObjectInputStream(shadowOf(socket).getOutputStreamSink());
		for (Object sent : new Object[] { big, "b", "c" })
			assertEquals(sent, peer.readObject());
	}

	@Test
	public void bluetoothConnectsAFoundDeviceOffTheMainThread() throws Exception {
		shadowOf(adapter).setEnabled(true);
		BluetoothManager manager = BluetoothManager.getInstance();
		manager.setEnabled(true);
		BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:66");
		final BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(SPP);
		new ObjectOutputStream(shadowOf(socket).getInputStreamFeeder()).flush();
		// Connect blocks until the thread below unblocks it 2 s later, so onReceive returning
		// before then shows the connect runs off the calling thread.
		shadowOf(socket).blockConnect();
		new Thread(() -> {
			try {
				Thread.sleep(2000);	// a slow connect
			} catch (InterruptedException e) {
			}
			shadowOf(socket).unblockConnect();
		}).start();
		manager.onReceive(SherlockApp.getAppContext(), new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
		assertFalse(manager.mConnectedDevicesMap.containsKey(peer));	// still connecting
		// Reads the first object the manager writes once connected.
		assertEquals("BOUND_TRY", new ObjectInputStream(shadowOf(socket).getOutputStreamSink()).readObject());
		manager.setEnabled(false);
	}

	@Test
	public void bluetoothConnectionWithoutStreamsIsDroppedWithoutACrash() throws Exception {
		// Exceptions on worker threads go to the default handler, which is JVM-wide; it is
		// replaced here to collect them and restored in finally.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
			shadowOf(peer.createRfcommSocketToServiceRecord(SPP)).getOutputStreamSink().close();	// the link breaks at once
			BluetoothManager.getInstance().sendObject("BOUND_TRY", peer);
			// Gives the manager's thread time to fail and drop the device.
			Thread.sleep(500);
			assertEquals(0, crashes.size());
			assertFalse(BluetoothManager.getInstance().mConnectedDevicesMap.containsKey(peer));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
