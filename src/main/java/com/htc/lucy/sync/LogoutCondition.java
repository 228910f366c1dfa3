/*
 * Reports whether a logout is running by reading isRunningLogout under the same mRunningPool lock
 * the schedulers hold.
 */
package com.htc.lucy.sync;

//Stub to get logout status
class LogoutCondition extends SyncServiceStub {

	final SyncService service; 
	LogoutCondition(SyncService service) {
		this.service = service;
	}
	
	@Override
	public boolean isSyncing() {
		synchronized(this.service.mRunningPool) {
			return this.service.isRunningLogout;
		}
	}
	
}
