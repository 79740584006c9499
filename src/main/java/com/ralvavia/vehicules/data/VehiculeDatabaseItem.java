package com.ralvavia.vehicules.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Represents a row of the table 'Vehicule' inside the database.
 */
@DatabaseTable(tableName="vehicules")
public class VehiculeDatabaseItem implements Cloneable {

	/**
	 * Default unique number given to the vehicle by the database.
	 */
	@DatabaseField(generatedId=true)
	private int identifiant;

	/**
	 * Name of the vehicle, defined by the user.
	 */
	@DatabaseField(unique=true)
	private String nom;

	/**
	 * Numberplate of the vehicle.
	 */
	@DatabaseField
	private String immatriculation;

	/**
	 * Date of first entrance into service of the vehicle.  
	 */
	@DatabaseField
	private Date miseEnService;

	/**
	 * Date the person bought the vehicle.
	 * My be older than the "mise en service" date. 
	 */
	@DatabaseField
	private Date dateAchat;

	/**
	 * Reading of the odometer at "date d'achat".
	 */
	@DatabaseField
	private float kmAchat;

	@ForeignCollectionField(eager = false)
	private ForeignCollection<PleinDatabaseItem> pleins;

	// begin getter and getters methods

	/**
	 * Gets the list of gass "pleins" made for this vehicule.
	 * @return the pleins
	 */
	public final ForeignCollection<PleinDatabaseItem> getPleins() {
		return pleins;
	}

	/**
	 * Defines the list/collection of pleins for this vehicule.
	 * @param pleinsParam the pleins to set
	 */
	public final void setPleins(final ForeignCollection<PleinDatabaseItem> pleinsParam) {
		this.pleins = pleinsParam;
	}

	/**
	 * @return the nom
	 */
	public final String getNom() {
		return nom;
	}

	/**
	 * @param nomParam the nom to set
	 */
	public final void setNom(final String nomParam) {
		this.nom = nomParam;
	}

	/**
	 * @return the immatriculation
	 */
	public final String getImmatriculation() {
		return immatriculation;
	}

	/**
	 * @param immatriculationParam the immatriculation to set
	 */
	public final void setImmatriculation(final String immatriculationParam) {
		this.immatriculation = immatriculationParam;
	}

	/**
	 * @return the miseEnService
	 */
	public final Calendar getMiseEnService() {
		// A fresh Calendar is built on each call, so callers cannot change the stored date. The
		// field must already be set.
		Calendar cal = Calendar.getInstance();
		cal.setTime(miseEnService);
		return cal;
	}

	/**
	 * Get the date of "mise en service" under the form of a short formatted string.
	 * @return Location dependent representation of the first use date.
	 */
	public final String getMiseEnServiceString() {
		// The output depends on the default locale, so the same date can give different strings on
		// different devices.
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		return df.format(miseEnService.getTime());
	}

	/**
	 * @param miseEnServiceParam the miseEnService to set
	 */
	public final void setMiseEnService(final Calendar miseEnServiceParam) {
		Date d = new Date();
		// Copies the instant into a new Date so later changes to the caller's Calendar do not
		// reach the stored value.
		d.setTime(miseEnServiceParam.getTimeInMillis());
		this.miseEnService = d;
	}


	/**
	 * Gets the of of the first purchase of the current vehicle.
	 * @return the date.
	 */
	public final Calendar getDateAchat() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateAchat);
		return cal;
	}

	/**
	 * Gets the date of the first purchase of the current vehicle.
	 * @return the string.
	 */
	public final String getDateAchatString() {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		return df.format(dateAchat.getTime());
	}

	/**
	 * Sets the date of the first purchase of the current vehicle.
	 * @param cal
	 * 		the wanted date.
	 */
	public final void setDateAchat(Calendar cal) {
		Date d = new Date();
		d.setTime(cal.getTimeInMillis());
		dateAchat = d;
	}

	/**
	 * @return the identifiant
	 */
	public final int getIdentifiant() {
		return identifiant;
	}

	/**
	 * @param identifiantParam the identifiant to set
	 */
	public final void setIdentifiant(final int identifiantParam) {
		this.identifiant = identifiantParam;
	}

	/**
	 * @return the kmAchat
	 */
	public final float getKmAchat() {
		return kmAchat;
	}

	/**
	 * @param kmAchatParam the kmAchat to set
	 */
	public final void setKmAchat(final float kmAchatParam) {
		this.kmAchat = kmAchatParam;
	}
	// end getter and setters methods

	@Override
	public final String toString() {
		return nom;
	}

	/**
	 * Generates a random alphabetic character.
	 * @return an upper case letter.
	 */
	public final char getRandomAlpha() {
		return (char) ((int) (Math.random() * 26) + 65);
	}

	/**
	 * Generates a random numeric character.
	 * @return a number between 0 and 9.
	 */
	public final char getRandomNum() {
		return (char) ((int) (Math.random() * 10) + 0x30);
	}

	/**
	 * Generate a random numberplate.
	 * @return a numberplate.
	 */
	public final String getRandomImmatriculation() {
		StringBuilder sb = new StringBuilder();
		// The layout is two letters, three digits and two letters, for example "AB123CD".
		sb.append(getRandomAlpha())
		.append(getRandomAlpha())
		.append(getRandomNum()).append(getRandomNum()).append(getRandomNum())
		.append(getRandomAlpha()).append(getRandomAlpha());
		return sb.toString();
	}

	/**
	 * Generates a new name for a vehicle.
	 * @return brand + a number below 999.
	 */
	private String getRandomNom() {
		String[] arr = 
		{ 
			"Chevrolet","Citroen","Dodge","Fiat","Ford","Holden",
			"Honda","Hyundai","Kia","Lada","Lancia","Mazda","Mitsubishi",
			"Nissan","Opel","Peugeot","Renault","Seat","Subaru","Toyota","Vauxhall","Volkswagen" 
		};
		String marque = arr[(int) (Math.random() * arr.length)];
		// Gives 0 to 998. nom is unique in the table, so two fake vehicles drawing the same brand
		// and number cannot both be stored.
		int modele = (int) (Math.random() * 999);
		return marque + " " + modele ;
	}

	/**
	 * Set random values to a current vehicle item.
	 * Except pleins.
	 */
	public final void setFakeValues() {
		try {
			String dt = "01/01/2000 00:00:00"; 
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(dt));
			// Adds 0 to 99 months to January 2000, so the latest first-use date is April 2008.
			c.add(Calendar.MONTH, (int) (Math.random() * 100));
			this.setMiseEnService(c);
			// setMiseEnService stored a separate Date, so moving c on here only changes dateAchat.
			// The purchase date is 0 to 9 months after first use, never before it.
			c.add(Calendar.MONTH, (int) (Math.random() * 10));
			this.setDateAchat(c);
			// Gives a reading from 10000 to 10099 km.
			this.setKmAchat((int) (Math.random() * 100) + 10000);
			this.setImmatriculation(this.getRandomImmatriculation());
			this.setNom(this.getRandomNom());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final VehiculeDatabaseItem clone() throws CloneNotSupportedException {
		// super.clone() already copies identifiant and kmAchat and shares the same pleins
		// collection. Only the strings and dates are replaced below.
		VehiculeDatabaseItem ret = (VehiculeDatabaseItem) super.clone();
		ret.identifiant = identifiant;
		// Throws NullPointerException if nom, immatriculation or either date is still null.
		ret.nom = new String(nom);
		ret.immatriculation = new String(immatriculation);
		// Dates are mutable, so each clone gets its own copy and changing one never alters the
		// other.
		ret.miseEnService = (Date) miseEnService.clone();
		ret.dateAchat  = (Date) dateAchat.clone();
		ret.kmAchat = kmAchat;
		return ret;
	}

	/**
	 * Tests equality between two vehicles.
	 * @param o
	 * 		the vehicle to compare.
	 * @return true if the vehicles are the same.
	 */
	@Override
	public final boolean equals(final Object o) {
		if (!(o instanceof VehiculeDatabaseItem)) {
			return false;
		}
		VehiculeDatabaseItem v = (VehiculeDatabaseItem) o;
		// identifiant and pleins are not compared, so a saved row and an unsaved copy with the
		// same values are equal. All four reference fields must be set on this object, and on o
		// for the dates, or this throws NullPointerException.
		boolean ret = true;
		ret &= this.nom.equals(v.nom);
		ret &= this.immatriculation.equals(v.immatriculation);
		ret &= this.miseEnService.getTime() == v.miseEnService.getTime();
		ret &= this.dateAchat.getTime() == v.dateAchat.getTime();
		ret &= this.kmAchat == v.kmAchat;
		return ret;
	}

	@Override
	public final int hashCode() {
		// Only nom is hashed, which stays consistent with equals because equal vehicles always
		// share nom.
		return nom == null ? 0 : nom.hashCode();
	}

	/**
	 * Copy the values of the vehicle v into the current one.
	 * @param v
	 * 		the vehicle whose values are copied into the current one.
	 */
	public final void copy(final VehiculeDatabaseItem v) {
		// identifiant and pleins are left untouched, so this object keeps its own row and
		// fill-ups.
		this.nom = v.nom;
		this.immatriculation = v.immatriculation;
		this.miseEnService = (Date) v.miseEnService.clone();
		this.dateAchat = (Date) v.dateAchat.clone();
		this.kmAchat = v.kmAchat;
	}

	/**
	 * @return
	 * 	a table containing all the properties of the vehicle.
	 * 	[0]Name;[1]Plate;[2]Date of first use;[3]Date of buying;[4]Kilometers at buying time
	 */
	public final String[] getVals() {
		String ret;
		String sep = "@";
		// nom et immatriculation, saisis par l'utilisateur, peuvent contenir le séparateur :
		// ils sont placés après le découpage
		ret = "";
		ret += sep;
		ret += sep + this.getMiseEnServiceString();
		ret += sep + this.getDateAchatString();
		ret += sep + this.getKmAchat();
		// The string is "@@" followed by both dates and the km, so split yields an empty slot 0
		// and 1, then dates at 2 and 3 and km at 4. Slots 0 and 1 are then filled directly, so
		// user text never passes through the split.
		String[] vals = ret.split(sep);
		vals[0] = this.getNom();
		vals[1] = this.getImmatriculation();
		return vals;
	}
}
