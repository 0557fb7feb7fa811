/*
 * A checked exception that keeps its own message string and returns it from getMessage in place of
 * the superclass's.
 */
package unnamed;

public final class AppException extends Exception {
	
	public AppException(String message) {
		
		this.message = message;
		
	}
	
	//*==============================================================*
	
	private String message;
	
	//*==============================================================*
	
	public final String getMessage() {
		
		return message;
		
	}
	
}
