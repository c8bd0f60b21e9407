/*
 * Lazily created singleton that hands a picked city or area to every add-address and edit-address
 * dialog that their getInstances return, not just the one that opened the picker.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.Area;
import com.selnenix.core.model.City;

import evnelia.com.evnelia.dialog.AddNewAddressDialog;
import evnelia.com.evnelia.dialog.EditAddressDialog;

/**
 * Singleton that passes a city or area chosen in the pickers on to the open address forms.
 */
public class ChooseCityAreaListener {
	private static ChooseCityAreaListener instance;
	private ChooseCityAreaListener() {
		instance = this;
	}
	public static ChooseCityAreaListener getIntance() {
		if(instance == null) instance = new ChooseCityAreaListener();
		return instance;  
	} 
	
	/**
	 * Overloaded by argument type: a City goes to setCity and an Area to setArea. A bare null
	 * literal would not compile, because it matches both overloads.
	 */
	public void chooseAddress(City city){
		for (AddNewAddressDialog dialog : AddNewAddressDialog.getInstances()) {
			dialog.setCity(city);			
		}
		for (EditAddressDialog dialog : EditAddressDialog.getInstances()) {
			dialog.setCity(city);			
		}
	}
	
	public void chooseAddress(Area area){
		for (AddNewAddressDialog dialog : AddNewAddressDialog.getInstances()) {
			dialog.setArea(area);			
		}
		for (EditAddressDialog dialog : EditAddressDialog.getInstances()) {
			dialog.setArea(area);			
		}
	}
	
}
