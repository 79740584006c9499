/*
 * Export screen: the user picks an external storage location, edits the two CSV file names, and
 * may share the exported files. The save menu item builds a ParamSave from the form and replaces
 * its folder with the chosen storage path. The database helper then writes the files, and a toast
 * reports the result. With sharing on, a chooser for ACTION_SEND_MULTIPLE is started for a result,
 * and on return both files are deleted unless keep was checked, then the activity finishes.
 * paramSave goes into the saved instance state so the result handler still has it if the activity
 * is recreated while the share target is open.
 */
package com.ralvavia.vehicules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.ralvavia.mylib.StorageOptions;
import com.ralvavia.vehicules.data.MyDbHelper;

import java.io.File;
import java.util.ArrayList;

public class SaveAllActivity extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Each radio button's id is this base plus its storage index; saveData subtracts it to recover
	 * the index.
	 */
	private final int storageOptionsIdBase = 10000;
	/**
	 * liste des options de stockage externe.
	 */
	private StorageOptions storageOptions;
	/**
	 * Request code that onActivityResult matches to recognise the share chooser's return.
	 */
	private final int requestShare = 1000;
	private CheckBox chkShare;
	private CheckBox keepShare;
	private ParamSave paramSave; 
	/**
	 * Bundle key under which paramSave is saved and restored.
	 */
	private final String stateParamSave = "paramSave";
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_all); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		chkShare = (CheckBox)findViewById(R.id.checkShare);
		// This activity is the listener; onClick shows or hides the keep rows.
		chkShare.setOnClickListener(this);
		// Read through keepShare() only while the share box is checked.
		keepShare = (CheckBox)findViewById(R.id.checkKeepShare);
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// gardé pour le retour du partage, si l'activité est recréée entre-temps
		outState.putSerializable(stateParamSave, paramSave);
	}

	@Override
	protected final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Yields null if the state was saved before any save ran.
		paramSave = (ParamSave) savedInstanceState.getSerializable(stateParamSave);
	}
	

	@Override
	protected final void onPostCreate(Bundle savedInstanceState) {
		RadioButton rb;
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroupTargetDir);

		// Must run before getCount, getLabels and, later, getPaths are used.
		storageOptions = new StorageOptions();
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
			// Hides both the row and its separator, so no gap remains.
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

	private void saveData() {
		paramSave = mapParams();
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroupTargetDir);
		// A checked id of 10001 gives index 1, the second storage.
		int idx = rg.getCheckedRadioButtonId() - storageOptionsIdBase;
		// Replaces the folder mapParams set, so the paths become the storage path, a slash and the
		// file name.
		paramSave.setDossier(storageOptions.getPaths(idx));
		MyDbHelper helper = ((MyApplication)getApplication()).getHelper();
		// Either toast is shown, and sharing below goes ahead whether or not the save succeeded.
		if (helper.saveData(paramSave)) {
			Toast toast = Toast.makeText(getBaseContext(), getString(R.string.dataSavedOK), Toast.LENGTH_SHORT);
	    	toast.show();
		} else {
			Toast toast = Toast.makeText(getBaseContext(), getString(R.string.dataSavedKO), Toast.LENGTH_SHORT);
	    	toast.show();
		}
		
		if (paramSave.getPartager()) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		    // Generic binary type, so the chooser offers any target that accepts arbitrary files.
		    intent.setType("application/octet-stream");
		    ArrayList<Uri> uris = new ArrayList<Uri>();
		    // File URIs are built from the absolute paths; the fill-up file comes first.
		    uris.add(Uri.parse("file://"+paramSave.getPathPleins()));
		    uris.add(Uri.parse("file://"+paramSave.getPathVehicules()));
		    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		    String aSubject = getString(R.string.BackupShareTitle);
		    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, aSubject);		    
		    // Starting for a result makes onActivityResult run when the share target returns.
		    startActivityForResult(Intent.createChooser(intent,""), requestShare);

		}
	}
	
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case requestShare:
			// getGarder is false only when sharing was on and keep was unchecked; the results of
			// delete are ignored.
			if (!paramSave.getGarder()) {
				// suppression du fichier exporté
				File file = new File(paramSave.getPathPleins());
				file.delete();
				file = new File(paramSave.getPathVehicules());
				file.delete();
			}
			// Finishes whatever the result code was.
			finish();
			break;
		default:		
		}
	}

	
	private ParamSave mapParams() {
		ParamSave ps = new ParamSave();
		String outDir = "";
		outDir += "/"+getString(R.string.outDirName)+"/";
		ps.setDossier(outDir);
		EditText pEdit = (EditText)findViewById(R.id.EditFilenameP);
		ps.setFichierPleins(pEdit.getText().toString());
		EditText vEdit = (EditText)findViewById(R.id.EditFilenameV);
		ps.setFichierVehicules(vEdit.getText().toString());
		CheckBox chkShare = (CheckBox)findViewById(R.id.checkShare);
		ps.setPartager(chkShare.isChecked());
		// keepShare() returns true when sharing is off, so files are kept in that case.
		ps.setGarder(this.keepShare());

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
			case R.id.itemSave:
				saveData();
				returnValue = true;
				break;
			default :
				returnValue = super.onOptionsItemSelected(item);
			}
		return returnValue;
	}


	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		// The keep option rows are shown only while the share box is checked.
		case R.id.checkShare:
			TableRow	tr = (TableRow)findViewById(R.id.rowKeepShare);
			TableRow	trSep = (TableRow)findViewById(R.id.rowKeepShareSep);
			if (this.chkShare.isChecked()) {
				tr.setVisibility(View.VISIBLE);
				trSep.setVisibility(View.VISIBLE);
			} else {
				tr.setVisibility(View.GONE);
				trSep.setVisibility(View.GONE);
			}
			break;
			default :
		}
		
	}
	/**
	 * If share is unchecked, this returns true whatever the keep box says. If share is checked and
	 * keep unchecked, it returns false and the files are deleted after sharing.
	 */
	public final boolean keepShare() {
		boolean ret = true;
		if (chkShare.isChecked())
			ret = keepShare.isChecked();
		return ret;
	}
}
