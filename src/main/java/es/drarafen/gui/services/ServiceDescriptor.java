package es.drarafen.gui.services;

import es.drarafen.sherlock.agents.Agent_URM;

/**
 * A running request as the services list shows it: the agent that provides it, the IRI of its
 * service and the number of results it has found.
 */
public class ServiceDescriptor {

	private static final String TAG = ServiceDescriptor.class.getName();

	private String mProviderId;
	private String mServiceType;
	private int mNumResults = 0;

	/**
	 * @param providerId The name of the agent running the request
	 * @param serviceType The IRI of the requested service
	 */
	public ServiceDescriptor(String providerId, String serviceType) {
		mProviderId = providerId;
		mServiceType = serviceType;
	}

	/**
	 * @return A descriptor of the agent's request, or null if no service has been chosen yet
	 */
	public static ServiceDescriptor newInstance(Agent_URM urm) {
		if (urm.getServiceIRI() == null)
			return null;
		return new ServiceDescriptor(urm.getName(), urm.getServiceIRI());
	}

	public String getProviderId() {
		return mProviderId;
	}

	public String getServiceType() {
		return mServiceType;
	}

	/**
	 * Only the text after the last '#' of the service IRI is the name, as in UrmAdapter. An agent
	 * with no service (as after a SendMail tap) is shown by its own name, as UrmAdapter does.
	 */
	public String getServiceName() {
		if (mServiceType == null)
			return mProviderId;
		String[] aux = mServiceType.split("#");
		return aux[aux.length - 1];
	}

	public int getNumResults() {
		return mNumResults;
	}

	public void setNumResults(int numResults) {
		mNumResults = numResults;
	}
}
