package es.drarafen.comms.alljoyn;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;

/**
 * Bus interface definition used to send objects, strings and arrays to remote devices.
 */
@BusInterface (name = "es.drarafen.SomeInterface")
public interface SomeInterface {

    // Sends a serialized object from the given source.
    @BusMethod
    Integer send_object(String source, String object) throws BusException;

    // Sends a text from the given source.
    @BusMethod
    Integer send_string(String source, String text) throws BusException;

    // Sends an array of strings from the given source.
    @BusMethod
    Integer send_array(String source, String[] order) throws BusException;

}
