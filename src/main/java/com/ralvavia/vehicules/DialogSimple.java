package com.ralvavia.vehicules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/*
 * Boite de dialogue simple
 */
public class DialogSimple {
	/*
	 * Constructeur privé pour empêcher la création
	 * d'instances de cette classe.
	 */
	private DialogSimple() {
	}
	
	/*
	 * Affichage d'une boite de dialogue contenant les informations passées en paramètre.
	 * Le 2eme bouton n'est affiché que si son libellé n'est pas vide.
	 * Retourne toujours 0.
	 */
	public static int show (Context context,
								Drawable icon,
								int title,
								int msg,
								int buttonOKlabel,
								int buttonKOlabel) {

		// Recuperation des ressources texte
		Resources res = context.getResources();

		// Every id must be a valid string resource, or getText throws. To hide the second button,
		// pass an id whose text is empty.
		DialogSimple.show(context, icon, res.getText(title).toString()
				, res.getText(msg).toString()
				, res.getText(buttonOKlabel).toString()
				, res.getText(buttonKOlabel).toString());

		return 0;
	}
	
	public static int show (Context context,
							Drawable icon,
							String title,
							String msg,
							String buttonOKlabel,
							String buttonKOlabel) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setIcon(icon);
			builder.setMessage(msg);
			// The null listeners mean either button only dismisses the dialog.
			builder.setPositiveButton(buttonOKlabel, null);
			if (buttonKOlabel.length() != 0) {
				builder.setNegativeButton(buttonKOlabel, null);
			}
			// Does not block: the method returns 0 while the dialog is still showing.
			builder.show();
		
			return 0;
		}
}
