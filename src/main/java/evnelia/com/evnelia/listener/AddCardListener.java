/*
 * Holds one shared AddCardListener that passes a newly added external account to each
 * CardBookDialog returned by CardBookDialog.getInstances().
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.ExternalAccount;

import evnelia.com.evnelia.dialog.CardBookDialog;

public class AddCardListener {
	private static AddCardListener instance;
	private AddCardListener() {
		instance = this;
	}
	public static AddCardListener getIntance() {
		if(instance == null) instance = new AddCardListener();
		return instance;  
	} 
	
	public void addedCard(ExternalAccount externalAccount){
		for (CardBookDialog cardBookDialog : CardBookDialog.getInstances()) {
			cardBookDialog.addedCard(externalAccount);			
		}
	}
	
}
