/*
 * Holds one refuel row, mapped by ORMLite to the pleins table and linked to its vehicle by a
 * required, indexed foreign column. Setting the volume, distance or price rounds the value and
 * recomputes the price per litre and the consumption, which are stored as columns too. Formatting
 * methods produce either display text with dot decimals or export text in the default locale.
 * getVals turns a refuel into a CSV row led by the vehicle name.
 */
package com.ralvavia.vehicules.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

@DatabaseTable(tableName = "pleins")
public class PleinDatabaseItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** champ identifiant */
	@DatabaseField(generatedId = true)
	private int identifiant;

	/** véhicule associé */
	@DatabaseField(index=true, foreign=true, canBeNull = false)
	private transient VehiculeDatabaseItem vehicule;

	/** kilométrage au moment du plein */
	@DatabaseField(columnName = "km")
	private long km;

	/** date du plein */
	@DatabaseField(columnName= "plein_date")
	private Date plein_date;

	/** volume du plein */
	@DatabaseField(columnName= "vol")
	private float volume;

	/** prix du plein */
	@DatabaseField(columnName= "prix")
	private float prix;

	/** Distance parcourue depuis le plein précédent */
	@DatabaseField(columnName= "dist")
	private float distance;

	/**
	 * Written only by calculeInterne and copy: prix divided by volume to three decimals, or 0 when
	 * volume is 0.
	 */
	@DatabaseField(columnName= "ppl")
	private transient float prixAuLitre;
	
	/**
	 * Litres per 100 km, computed as volume / (distance / 100) to three decimals, or 0 when
	 * distance is 0; 40 litres over 500 km gives 8.0.
	 */
	@DatabaseField(columnName= "conso")
	private transient float conso;
	
	public final int getIdentifiant() {
		return identifiant;
	}

	public final void setIdentifiant(int identifiantParam) {
		this.identifiant = identifiantParam;
	}

	public final VehiculeDatabaseItem getVehicule() {
		return vehicule;
	}

	public final void setVehicule(VehiculeDatabaseItem vehiculeParam) {
		this.vehicule = vehiculeParam;
	}

	public final long getKm() {
		return km;
	}

	public final void setKm(long kmParam) {
		this.km = kmParam;
	}

	/**
	 * Returns a new Calendar on each call, so changing it leaves the stored date unchanged.
	 */
	public final Calendar getDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(plein_date);
		return cal;
	}

	/**
	 * Stores a fresh Date built from the calendar's millis, so later changes to c don't reach this
	 * refuel.
	 */
	public final void setDate(Calendar c) {
		Date d = new Date();
		d.setTime(c.getTimeInMillis());
		plein_date = d;
	}

	public final float getVolume() {
		return volume;
	}

	public final void setVolume(float volumeParam) {
		// Each setter recomputes both derived values from the current fields. Whatever the call
		// order, they match all three inputs once the last setter has run.
		this.volume = arrondi(volumeParam, 2);
		calculeInterne();
	}

	public final String getDistanceString() {
		return getDistanceString(false);
	}
	
	public final String getDistanceString(boolean export) {
		String s;
		DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
		// Export uses the default locale's decimal mark with at most one decimal, so 600 gives
		// "600". Display always shows one decimal and turns commas into dots, so 600 gives
		// "600.0".
		if (export) {
			nf.applyPattern("0.#");
			s = nf.format(distance);
		} else {
			nf.applyPattern("###0.0");
			s = nf.format(distance).replace(',', '.');
		}
		return s;
	}

	
	public final float getDistance() {
		return distance;
	}

	public final void setDistance(float distanceParam) {
		this.distance = arrondi(distanceParam, 1);
		calculeInterne();
	}

	public final float getPrix() {
		return this.prix;
	}

	public final void setPrix(float prixParam) {
		this.prix = arrondi(prixParam, 2);
		calculeInterne();
	}

	public final float getConso() {
		return this.conso;
	}

	public final String getConsoString() {
		String s;
		// Empty when distance isn't positive, the case where calculeInterne left conso at 0.
		if (this.distance > 0) {
			DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
			nf.applyPattern("###0.000");
			s = nf.format(this.conso);
		} else {
			s = "";
		}
		return s;
	}	

	public final float getPrixAuLitre() {
		return this.prixAuLitre;
	}

	public final String getPrixAuLitreString() {
		String s;
		if (this.volume > 0) {
			DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
			nf.applyPattern("###0.000");
			s = nf.format(this.prixAuLitre);
		} else {
			s = "";
		}
		return s;
	}
	
	private void calculeInterne() {
		// Example: prix 60 and volume 40 give 1.5 per litre. The guards keep a zero volume or
		// distance from being used as a divisor.
		prixAuLitre = (volume > 0 ? arrondi(prix / volume, 3) : 0);
		conso = (distance > 0 ? arrondi(volume / (distance / 100.00f), 3) : 0);
	}
	
	@Override
	public final String toString() {

		int totalKm = (int)this.getKm();
		String vehiculeNom;
		// A refuel without a linked vehicle shows a placeholder name in place of the vehicle's
		// name.
		if (this.getVehicule() != null) {
			vehiculeNom = this.getVehicule().getNom();
		} else {
			vehiculeNom = "<Inconnu>";
		}
		String t = vehiculeNom 
				+ ", " + this.getDateString()
				+ ", " + totalKm
				+ ", " + this.getDistanceString()
				+ ", " + this.getPrixString()
				+ ", " + this.getPrixAuLitreString()
				+ ", " + this.getVolumeString();
		return t;
	}

	public final String getDateString() {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		return df.format(getDate().getTime());
	}
	
	public final String getHeureString() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		return df.format(getDate().getTime());
	}
	
	public final String getVolumeString() {
		return getVolumeString(false);
	}

	public final String getVolumeString(boolean export) {
		String s;
		DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
		if (export) {
			nf.applyPattern("0.##");
			s = nf.format(volume);
		} else {
			nf.applyPattern("#,##0.00");
			s = nf.format(volume).replace(',', '.');
		}
		return s;
	}
	
	public final String getPrixString() {
		return getPrixString(false);
	}
	
	public final String getPrixString(boolean export) {
		String s;
		DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
		if (export) {
			nf.applyPattern("0.##");
			s = nf.format(prix);
		} else {
			nf.applyPattern("#,##0.00");
			s = nf.format(prix).replace(',', '.');
		}
		return s;
	}

	/**
	 * Compares vehicle id, km, timestamp, volume, distance and price; the row id and the derived
	 * values are left out. Both refuels need a non-null vehicle and date.
	 */
	public final boolean equals(PleinDatabaseItem i) {
		boolean eq = true;
		eq &= (this.vehicule.getIdentifiant() == i.vehicule.getIdentifiant());
		eq &= (this.km == i.km);
		eq &= (this.plein_date.getTime() == i.plein_date.getTime());
		eq &= (this.volume == i.volume);
		eq &= (this.distance == i.distance);
		eq &= (this.prix == i.prix);
		return eq;
	}
	
	/**
	 * Copies every field except the row id. The date is cloned, but the vehicle reference is
	 * shared.
	 */
	public final void copy(PleinDatabaseItem i) {
		this.vehicule = i.vehicule;
		this.km = i.km;
		this.plein_date = (Date)i.plein_date.clone();
		this.volume = i.volume;
		this.distance = i.distance;
		this.prix = i.prix;
		this.conso = i.conso;
		this.prixAuLitre = i.prixAuLitre;
	}

	private float arrondi(float f, int d) {
		double facteur = Math.pow(10.00, d);
		// Scales, rounds half up to a long and scales back: 45.678 with d = 2 gives 4567.8, then
		// 4568, then 45.68.
		long arrondiLong = Math.round(f * facteur);
		return (float)(arrondiLong / facteur);
	}

	public final String[] getVals(String prefix) {
		String sep = "@";
		// le préfixe (nom du véhicule) peut contenir le séparateur : il est placé après le découpage
		String ligne = (prefix != null ? sep : "") 
				+ getDateString() + sep
				+ getKm() + sep
				+ getVolumeString(true) + sep
				+ getDistanceString(true) + sep
				+ getPrixString(true);
		// With a prefix, the line starts with the separator, so the split's first element is empty
		// and is then replaced by the prefix; a name containing "@" thus stays one field. Example:
		// prefix "Clio" gives Clio, date, km, volume, distance, price; without a prefix the date
		// comes first.
		String[] vals = ligne.split(sep);
		if (prefix != null) {
			vals[0] = prefix;
		}
		return vals;
	}
	
	/**
	 * Starts with the current time, so a new refuel has a date before any setter runs.
	 */
	public PleinDatabaseItem() {
		setDate(Calendar.getInstance());
	}
}
