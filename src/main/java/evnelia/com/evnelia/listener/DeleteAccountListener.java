/*
 * Lazily created singleton; deleteAcount walks MainActivity.getInstances, calls logout on each
 * entry, and does nothing when there are none.
 */
package evnelia.com.evnelia.listener;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Singleton that logs the user out of every live activity once the account has been deleted.
 */
public class DeleteAccountListener {
	private static DeleteAccountListener instance;
	private DeleteAccountListener() {
		instance = this;
	}
	public static DeleteAccountListener getIntance() {
		if(instance == null) instance = new DeleteAccountListener();
		return instance;  
	} 
	
	public void deleteAcount(){
		for (MainActivity mainActivity : MainActivity.getInstances()) {
			mainActivity.logout();			
		}
	}
	
}
