package unnamed;

public final class Param {
	
 public String name;
 
 public String value;
 
 //*==============================================================*
 
 public Param(String name) {
	 
  // Value stays null here; the request code fills empty or null values from settings.
  this.name = name;
  
 }
 
 //*==============================================================*
 
 public Param(String name, String value) {
	 
  this.name = name;
  
  this.value = value;
  
 }
 
}
