/*
 * Holds the settings for one export: the target folder, the file names for the fill-up and vehicle
 * CSV files, and the share and keep flags. It is Serializable so an activity can keep it in its
 * saved state. genereNomFichier builds a default name from today's date, and the path getters join
 * the folder and a file name with a slash.
 */
package com.ralvavia.vehicules;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;

public class ParamSave implements Serializable
{
    private String dossier;
    public final String getDossier() {
		return dossier;
	}
	public final void setDossier(String dossierParam) {
		this.dossier = dossierParam;
	}
	public final String getFichierPleins() {
		return fichierPleins;
	}
	public final void setFichierPleins(String fichierParam) {
		this.fichierPleins = fichierParam;
	}
	public final String getFichierVehicules() {
		return fichierVehicules;
	}
	public final void setFichierVehicules(String fichierParam) {
		this.fichierVehicules = fichierParam;
	}
	public final boolean getPartager() {
		return partager;
	}
	public final void setPartager(boolean partagerParam) {
		this.partager = partagerParam;
	}
	private String fichierPleins;
    private String fichierVehicules;
    private boolean partager;
    private boolean garder;
    
    /**
     * Génère un nom de fichier suivant la date du jour.
     */
    static String genereNomFichier(boolean isVehicule) {
    	Calendar cal = Calendar.getInstance();
		// The short date pattern depends on the locale. Any slash becomes a dot so the name holds
		// no path separator, then "-V.csv" or "-P.csv" is appended according to isVehicule.
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT); 
		String nomFichier = df.format(cal.getTime()).replace('/', '.');
    	nomFichier += "-"+(isVehicule?"V":"P")+".csv";
    	return nomFichier;
    }
    public final String getPathVehicules() {
    	// The folder is joined as given, so a folder that already ends in a slash yields a double
    	// slash.
    	return dossier+"/"+fichierVehicules;
    }
    public final String getPathPleins() {
    	return dossier+"/"+fichierPleins;
    }
	public final void setGarder(boolean keepShare) {
		this.garder = keepShare;
	}
	public final boolean getGarder() {
		return garder;
	}
}
