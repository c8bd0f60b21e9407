/*
 * Lazily created singleton with one broadcast: changeStatus calls changeStatus on each dialog that
 * OrderHistoryDialog.getInstances returns, and does nothing when that collection is empty.
 */
package evnelia.com.evnelia.listener;

import evnelia.com.evnelia.dialog.OrderHistoryDialog;

/**
 * Singleton that tells every open order history list to reload after an order's status changed.
 */
public class ChangeStatusListener {
	private static ChangeStatusListener instance;
	private ChangeStatusListener() {
		instance = this;
	}
	public static ChangeStatusListener getIntance() {
		if(instance == null) instance = new ChangeStatusListener();
		return instance;  
	} 
	
	public void changeStatus(){
		for (OrderHistoryDialog dialog : OrderHistoryDialog.getInstances()) {
			dialog.changeStatus();			
		}
	}
	
}
