/*
 * Holds one shared FiltersCuisinesListener that passes a filtered branch collection to every
 * SelectStoreDialog and SelectStoreMoreBranchDialog in their getInstances() lists, so both store
 * lists receive the same branches.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.Branch;

import java.util.Collection;

import evnelia.com.evnelia.dialog.SelectStoreDialog;
import evnelia.com.evnelia.dialog.SelectStoreMoreBranchDialog;

public class FiltersCuisinesListener {
	private static FiltersCuisinesListener instance;
	private FiltersCuisinesListener() {
		instance = this;
	}
	/**
	 * Creates the instance on the first call and returns the same one on later calls.
	 */
	public static FiltersCuisinesListener getIntance() {
		if(instance == null) instance = new FiltersCuisinesListener();
		return instance;  
	} 
	
	public void updateBranches(Collection<Branch> branches){
		for (SelectStoreDialog selectStoreDialog : SelectStoreDialog.getInstances()) {
			selectStoreDialog.updateBranches(branches);		
		}
		for (SelectStoreMoreBranchDialog selectStoreMoreDialog : SelectStoreMoreBranchDialog.getInstances()) {
			selectStoreMoreDialog.updateBranches(branches);			
		}
	}
	
}
