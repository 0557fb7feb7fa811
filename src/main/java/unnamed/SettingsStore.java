/*
 * Saves settings to and loads them from the record store "NTG2", one record per setting holding
 * the name, a tab, and the value. Saving rebuilds the store from the settings whose names begin
 * with an underscore; loading reads every record back into Registry. Errors are printed and not
 * thrown, and the store is closed in every case.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SettingsStore {


    
	public static void saveSettings() {
		
		RecordStore rms = null;
		
		String tmp = null;
		
		Param param = null;
		
		try {
			
			// The old store is deleted first so the records written below replace, rather than add
			// to, those already saved.
			RecordStore.deleteRecordStore("NTG2");
			
			rms = RecordStore.openRecordStore("NTG2", true);
			
			for (int i = 0; i < Registry.settings.size(); ++i) {
				
				
				param = (Param) Registry.settings.elementAt(i);
				
				// Only names beginning with "_" are saved; other settings last only while the
				// program runs.
				if (param.name.substring(0, 1).equals("_")) {
					
					tmp = param.name + "\t" + param.value; 
					
					ByteArrayOutputStream baos =
						new ByteArrayOutputStream();
					
					DataOutputStream adds =
						new DataOutputStream(baos);                       
					
					// Each record holds one string written with writeUTF, which loadSettings reads
					// back with readUTF.
					adds.writeUTF(tmp);
					    
					byte[] rec = baos.toByteArray();
		
					rms.addRecord(rec, 0, rec.length);
					
				}
				
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {
			
			if (rms != null) {
				
				try { rms.closeRecordStore(); }
				
				catch (Exception e) { e.printStackTrace(); }
				
			}
			
		}	
		
	}
	
	//*==============================================================*

	public static void loadSettings() {
		
		RecordStore rms = null;
		
		RecordEnumeration renum = null;
		
		try {
			
			// The store is created if it is missing, so a first run loads nothing and raises no
			// error.
			rms = RecordStore.openRecordStore("NTG2", true);
			
			renum = rms.enumerateRecords(null, null, true);
			
			while (renum.hasNextElement()) {
				
				int id = renum.nextRecordId();
				
				byte[] rec = rms.getRecord(id);
				
				ByteArrayInputStream bais =
					new ByteArrayInputStream(rec);
				
				DataInputStream adds =
					new DataInputStream(bais);
				
				String s = adds.readUTF();
				
				// Split at the first tab: a value may contain tabs, but a name may not.
				Registry.setSetting(
						s.substring(0, s.indexOf("\t")),
						s.substring(s.indexOf("\t") + 1, s.length())
				);
				
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {
			
			if (renum != null) {
				
				try { renum.destroy(); }
				catch (Exception e) { e.printStackTrace(); }
				
			}
			
			if (rms != null) {
				
				try { rms.closeRecordStore(); }
				catch (Exception e) { e.printStackTrace(); }
				
			}
			
		}	
	
	}
	
	//*==============================================================*

	
}
