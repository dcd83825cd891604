package com.lormerex.vuforiaprovider;

/**
 * Implemented by VuforiaProviderImpl, which passes the license key from properties to the init
 * task.
 */
public abstract class VuforiaProvider {
	
	/**
	 * Initiates the vuforia engine. Once done, callback is invoked
	 */
	public abstract void initiateVuforia(InitiateCallback callback) ;
	
	

}
