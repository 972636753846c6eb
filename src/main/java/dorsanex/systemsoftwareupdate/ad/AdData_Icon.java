/*
 * Holds one advertised app's name, package name, icon string and optional bitmap, plus a static
 * list that lets other classes share such entries.
 */
package dorsanex.systemsoftwareupdate.ad;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class AdData_Icon {

	public String app_name,package_name,app_icon;
	public Bitmap bmp;
  /**
   * Static and shared by every caller; setArrAdData swaps the reference rather than copying
   * entries.
   */
  public static ArrayList<AdData_Icon> arrAdData=new ArrayList<AdData_Icon>();

  public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
    /**
     * Starts all three strings as empty strings, so the getters return non-null values until a
     * setter is given null.
     */
    public AdData_Icon(){
		app_name="";
		package_name="";
		app_icon="";
	}
	public String getApp_icon() {
		return app_icon;
	}

	public static ArrayList<AdData_Icon> getArrAdData() {
		return arrAdData;
	}

	public static void setArrAdData(ArrayList<AdData_Icon> arrAdData) {
		AdData_Icon.arrAdData = arrAdData;
	}

	public String getApp_name() {
        return app_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setApp_icon(String s){
        
    	app_icon=s;
    	
    }
    public void setApp_name(String s){
        
    	app_name=s;
    	
    }
    public void setPackage_name(String s){
        
    	package_name=s;
    	
    }
    
   
    
}
