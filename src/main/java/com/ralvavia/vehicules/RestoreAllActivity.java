/*
 * Shows the detected external storage locations as radio buttons and pre-fills the fill-up and
 * vehicle file names with date-based defaults from ParamSave. With no storage, a non-cancelable
 * alert closes the activity when OK is pressed. With exactly one, the target-folder rows are
 * hidden because there is nothing to choose. mapParams collects the form into a ParamSave, and the
 * only menu item handled here is Up, which finishes the activity.
 */
package com.ralvavia.vehicules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;

import com.ralvavia.mylib.StorageOptions;

public class RestoreAllActivity extends ActionBarActivity {
	
	/**
	 * Each radio button's id is this base plus its storage index, so the checked id minus the base
	 * gives the index; the third storage gets id 10002.
	 */
	private final int storageOptionsIdBase = 10000;
	/**
	 * liste des options de stockage externe.
	 */
	private StorageOptions storageOptions;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore_all); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	

	@Override
	protected final void onPostCreate(Bundle savedInstanceState) {
		// Runs after onCreate has set the content view, so every findViewById below resolves
		// against the restore layout.
		RadioButton rb;
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroupTargetDir);

		storageOptions = new StorageOptions();
		// Must run before getCount and getLabels are read.
		storageOptions.determineStorageOptions();

		switch (storageOptions.getCount()) {
		case 0:
			// No SD cards found? - Fail
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.noSDCard))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog, final int id) {
									// Close the activity
									finish();
								}
							})
					.setTitle(getString(R.string.noSDCardTitle)).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
			break;
		case 1:
			// One SD card found. that means... Take it!
			TableRow	tr = (TableRow)findViewById(R.id.rowEditTargetDir);
			// Both the row and its separator are hidden, so no empty gap remains.
			tr.setVisibility(View.GONE);
			
			tr = (TableRow)findViewById(R.id.rowEditTargetDirSep);
			tr.setVisibility(View.GONE);
			break;
		default:
			// More than one SD card found - That's the default...
			break;
		}

		// Prepare a RadioButton for each storage 
		for (int x = 0; x < storageOptions.getCount(); x++) {
			rb = new RadioButton(this);
			rb.setText(storageOptions.getLabels(x));
			rb.setId(x + storageOptionsIdBase);

			// Pre-checking the first button means a storage is selected whenever any exists.
			if (x == 0) {
				rb.setChecked(true);
			}
			rg.addView(rb);
		}
		
		// false yields the "-P.csv" fill-up name, and true below yields the "-V.csv" vehicle name.
		String fname = ParamSave.genereNomFichier(false);
		EditText pEdit = (EditText)findViewById(R.id.EditFilenameP);
		pEdit.setText(fname);
		
		fname = ParamSave.genereNomFichier(true);
		EditText pEdit2 = (EditText)findViewById(R.id.EditFilenameV);
		pEdit2.setText(fname);

		super.onPostCreate(savedInstanceState);
		
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.saveall, menu);
		return true;
	}

	private ParamSave mapParams() {
		ParamSave ps = new ParamSave();
		String outDir = "";
		// The folder is the outDirName string between a leading and a trailing slash.
		outDir += "/"+getString(R.string.outDirName)+"/";
		ps.setDossier(outDir);
		EditText pEdit = (EditText)findViewById(R.id.EditFilenameP);
		ps.setFichierPleins(pEdit.getText().toString());
		EditText vEdit = (EditText)findViewById(R.id.EditFilenameV);
		ps.setFichierVehicules(vEdit.getText().toString());
		CheckBox chkShare = (CheckBox)findViewById(R.id.checkShare);
		// garder is not set here, so it stays at its default of false.
		ps.setPartager(chkShare.isChecked());

		return ps;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				returnValue = true;
				break;
		default :
			// Items other than Up go to the superclass.
			returnValue = super.onOptionsItemSelected(item);
			}
		return returnValue;
	}
}
