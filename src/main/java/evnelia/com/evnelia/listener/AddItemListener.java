/*
 * Holds one shared AddItemListener that fans basket changes out to open screens. setBasket calls
 * the refresh method on each instance returned by getInstances() for the store, store-selection,
 * product, menu and info dialogs, the basket dialog, MainActivity and FragmentMenuStore.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.OrderItem;

import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.InfoDialog;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.dialog.ProductDialog;
import evnelia.com.evnelia.dialog.SelectStoreDialog;
import evnelia.com.evnelia.dialog.SelectStoreMoreBranchDialog;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.fragment.FragmentMenuStore;

public class AddItemListener {
	private static AddItemListener instance;
	private AddItemListener() {
		instance = this;
	}
	/**
	 * Creates the instance on the first call and returns that same one afterwards; the private
	 * constructor also records itself in instance.
	 */
	public static AddItemListener getIntance() {
		if(instance == null) instance = new AddItemListener();
		return instance;  
	} 
	
	public void setBasket(){
		for (StoreDialog storeDialog : StoreDialog.getInstances()) {
			storeDialog.setBasket();			
		}
		for (SelectStoreDialog selectStoreDialog : SelectStoreDialog.getInstances()) {
			selectStoreDialog.setBasket();			
		}
		for (SelectStoreMoreBranchDialog selectStoreMoreBranchDialog : SelectStoreMoreBranchDialog.getInstances()) {
			selectStoreMoreBranchDialog.setBasket();			
		}
		for (BasketDialog basketDialog : BasketDialog.getInstances()) {
			basketDialog.updateCart();			
		}
		for (MainActivity mainActivity : MainActivity.getInstances()) {
			mainActivity.setBasket();		
		}
		
		for(FragmentMenuStore f : FragmentMenuStore.getInstances()) {
			f.updateAdapter();
		}
		
		for(ProductDialog  productDialog : ProductDialog.getInstances()){
			productDialog.setBasket();
		}
		for(MenuDialog  menuDialog : MenuDialog.getInstances()) {
			menuDialog.setBasket();
		}
		for(InfoDialog infoDialog : InfoDialog.getInstances()) {
			infoDialog.setBasket();
		}

	}
	
	/**
	 * Only BasketDialog instances receive removed items; the other screens are refreshed through
	 * setBasket.
	 */
	public void deleteItem(Collection<OrderItem> orderItems){
		for (BasketDialog basketDialog : BasketDialog.getInstances()) {
			basketDialog.deleteItem(orderItems);
		}
	}
}
