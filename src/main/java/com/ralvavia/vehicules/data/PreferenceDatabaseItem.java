/*
 * Maps one key/value pair to the preferences table. The key column is declared non-null and
 * unique, so each key appears at most once and inserting a duplicate key fails.
 */
package com.ralvavia.vehicules.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "preferences")
public class PreferenceDatabaseItem {

    /** champ identifiant */
    @DatabaseField(generatedId = true)
    private int id;

    // clé unique
    @DatabaseField(canBeNull = false, unique = true)
    private String cle;

    // valeur
    @DatabaseField
    private String valeur;

	public final String getCle() {
		return cle;
	}

	public final void setCle(String cleParam) {
		this.cle = cleParam;
	}

	public final String getValeur() {
		return valeur;
	}

	public final void setValeur(String valeurParam) {
		this.valeur = valeurParam;
	}

}
