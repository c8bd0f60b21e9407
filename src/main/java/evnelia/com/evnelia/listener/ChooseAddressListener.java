/*
 * Holds one shared ChooseAddressListener that, given a chosen address position, sets it on every
 * CheckOutDialog and tells every DeliveryAddressDialog to run addAddress.
 */
package evnelia.com.evnelia.listener;

import evnelia.com.evnelia.dialog.CheckOutDialog;
import evnelia.com.evnelia.dialog.DeliveryAddressDialog;

public class ChooseAddressListener {
	private static ChooseAddressListener instance;
	private ChooseAddressListener() {
		instance = this;
	}
	public static ChooseAddressListener getIntance() {
		if(instance == null) instance = new ChooseAddressListener();
		return instance;  
	} 
	
	public void chooseAddress(int positon){
		for (CheckOutDialog dialog : CheckOutDialog.getInstances()) {
			dialog.setAddress(positon);			
		}
		// The position is not passed on here; DeliveryAddressDialog gets only the addAddress call.
		for (DeliveryAddressDialog dialog : DeliveryAddressDialog.getInstances()) {
			dialog.addAddress();			
		}
	}
	
}
