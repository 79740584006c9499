/*
 * Shows one fuel fill-up record either as a read-only sheet or as an editable form, and creates,
 * updates or deletes it through the application's database helper. onCreate either restores mItem,
 * mOriginalItem and the mode from a saved bundle or loads the record named in the arguments.
 * onCreateView and onStart let setViewMode fill and show the matching subtree, and onViewCreated
 * fills the vehicle spinner. While editing, text watchers recompute price per litre and
 * consumption live. Saving pulls the form through fetchItemValues, compares it with the
 * mOriginalItem snapshot, writes only when something changed and returns to read mode. The host
 * activity must implement Callbacks, which deleteItem notifies when it finishes.
 */
package com.ralvavia.vehicules.pleins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavia.mylib.BundleTools;
import com.ralvavia.vehicules.Const;
import com.ralvavia.vehicules.DashboardActivity;
import com.ralvavia.vehicules.FormUtils;
import com.ralvavia.vehicules.MyApplication;
import com.ralvavia.vehicules.MyPreferences;
import com.ralvavia.vehicules.R;
import com.ralvavia.vehicules.data.MyDbHelper;
import com.ralvavia.vehicules.data.PleinDatabaseItem;
import com.ralvavia.vehicules.data.VehiculeDatabaseItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The fragment is itself the TextWatcher for four edit fields, so afterTextChanged has to work out
 * which field fired.
 */
public class PleinDetailFragment extends Fragment implements TextWatcher
{


    /**
     * Vehicles bound to the spinner by remplisListeVehicules; the spinner's selected position
     * indexes this list, and it stays null until onViewCreated fills it.
     */
    private List<VehiculeDatabaseItem> mListeVehicules;
    /**
     * Both subtrees come from one inflated layout, and setViewMode keeps exactly one of them
     * visible.
     */
    private View                       mRootEditView;
    private View                       mRootReadView;
    /**
     * Record on screen; for a new entry it stays null until fetchItemValues builds it from the
     * form.
     */
    private PleinDatabaseItem          mItem;
    /**
     * Snapshot of the last stored values, used to detect changes; null means the record was never
     * stored, so saving creates it rather than updating it.
     */
    private PleinDatabaseItem          mOriginalItem    = null;
    /**
     * Vehicle id kept as a string from the arguments or the saved bundle; used to preselect the
     * spinner when there is no mItem.
     */
    private String                     mVehiculeId      = null;
    /**
     * Set by fetchItemValues when there is no snapshot, chooses create over update, and is cleared
     * after a successful write.
     */
    private boolean                    mIsNewItem       = false;

    /**
     * Drives which subtree is shown, which menu actions are visible, and whether
     * onSaveInstanceState reads the form first.
     */
    private boolean                    mViewModeIsEdit;
    private MenuItem                   menuItemEdit;
    private MenuItem                   menuItemSave;
    private MenuItem                   menuItemDelete;

    /**
     * Result of the last save's change check, exposed through isViewRefreshNeeded; false when the
     * form matched the snapshot.
     */
    private boolean                    mViewRefreshNeeded = false;
    
    public final boolean isViewRefreshNeeded() {
    	return mViewRefreshNeeded;
    }

    /**
     * onAttach rejects any activity that lacks this interface; onPleinFinEdit is called through
     * returnToList after a delete.
     */
    public interface Callbacks
    {
        public void onPleinFinEdit();
    }

    /**
     * An empty public constructor lets the framework re-create the fragment after a configuration
     * change.
     */
    public PleinDetailFragment()
    {
    }

    @Override
    public final void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        mViewModeIsEdit = false;
        mOriginalItem = null;
        if ( savedInstanceState != null )
        {
	        BundleTools.dump("onCreate",savedInstanceState);
            mVehiculeId = savedInstanceState.getString( Const.ARG_VEHICULE_ID );
            mViewModeIsEdit = savedInstanceState.getBoolean( Const.EDIT_MODE );

            // The restored item's vehicle is replaced by a fresh database lookup using the id
            // stored next to it in onSaveInstanceState.
            mItem = (PleinDatabaseItem) savedInstanceState.getSerializable( Const.PLEIN_DATA );
            mItem.setVehicule( ( (MyApplication) getActivity().getApplication() ).getHelper().getVehiculeByID( mVehiculeId ) );
            mItem.setPrix( mItem.getPrix() );

            // Always read, but used only when an original snapshot was saved too.
            String originalVehiculeId = savedInstanceState.getString( Const.ORIGINAL_VEHICLE_ID );
            if ( savedInstanceState.containsKey( Const.ORIGINAL_PLEIN_DATA ) )
            {
                mOriginalItem = (PleinDatabaseItem) savedInstanceState.getSerializable( Const.ORIGINAL_PLEIN_DATA );
                mOriginalItem.setVehicule( ( (MyApplication) getActivity().getApplication() ).getHelper().getVehiculeByID( originalVehiculeId ) );
                mOriginalItem.setPrix( mOriginalItem.getPrix() );
            }

        }
        else
        {

            // Existing record: load it, replace its vehicle with a full lookup by that vehicle's
            // id, then copy it as the baseline for change detection.
            if ( getArguments().containsKey( Const.ARG_PLEIN_ID ) )
            {

                String itemId = getArguments().getString( Const.ARG_PLEIN_ID );
                mItem = ( (MyApplication) getActivity().getApplication() ).getHelper().getPleinByID( itemId );
                mItem.setVehicule( ( (MyApplication) getActivity().getApplication() ).getHelper().getVehiculeByID(""+ mItem.getVehicule().getIdentifiant() ) );
                mOriginalItem = new PleinDatabaseItem();
                mOriginalItem.copy( mItem );
            }
            else
            {
                // No record id means a new fill-up, so it opens straight in edit mode with mItem
                // still null.
                mViewModeIsEdit = true;
            }

            if ( getArguments().containsKey( Const.ARG_VEHICULE_ID ) )
            {
                mVehiculeId = getArguments().getString( Const.ARG_VEHICULE_ID );
            }
            if ( getArguments().containsKey( Const.ARG_EDIT ) )
            {
                // Only the exact string "1" forces edit mode for an existing record; any other
                // value keeps the mode chosen above.
                if ( "1".equals( getArguments().getString( Const.ARG_EDIT ) ) )
                {
                    mViewModeIsEdit = true;
                }
            }

        }
        // Without this call onCreateOptionsMenu would never run and the save, edit and delete
        // actions would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onAttach( Activity activity )
    {
        super.onAttach( activity );
        if ( ! ( activity instanceof Callbacks ) )
        {
            throw new IllegalStateException( "Activity must implement fragment's callbacks." );
        }
        // Keeps the host so returnToList can notify it.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the reference makes returnToList a no-op once detached.
        mCallbacks = null;
    }

    @Override
    public final void onSaveInstanceState( Bundle outState )
    {
        // In edit mode the form is first committed into mItem, so unsaved input survives
        // re-creation.
        outState.putBoolean( Const.EDIT_MODE, mViewModeIsEdit );
        if ( mViewModeIsEdit )
        {
            fetchItemValues( false );
        }
        outState.putSerializable( Const.PLEIN_DATA, mItem );
        // mItem and its vehicle are dereferenced here, so by this point either onCreate or the
        // fetch above must have set them.
        outState.putString( Const.ARG_VEHICULE_ID,  ""+ mItem.getVehicule().getIdentifiant() );

        if ( mOriginalItem != null )
        {
            outState.putSerializable( Const.ORIGINAL_PLEIN_DATA, mOriginalItem );
            // Stored as a string id because onCreate rebuilds the vehicle from the database
            // instead of trusting the serialized one.
            outState.putString( Const.ORIGINAL_VEHICLE_ID,  ""+  mOriginalItem.getVehicule().getIdentifiant() );
        }
        super.onSaveInstanceState( outState );
        BundleTools.dump("onSaveInstanceState",outState);
    
    }

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {

        View rootView = inflater.inflate( R.layout.fragment_plein_detail, container, false );


        mRootEditView = rootView.findViewById( R.id.plein_detail_edit );
        mRootReadView = rootView.findViewById( R.id.plein_detail_read );

        // Shows the subtree for the mode restored or chosen in onCreate; onStart applies it again.
        setViewMode( mViewModeIsEdit );
        
    	BundleTools.dump("onCreateView",savedInstanceState);

        return rootView;
    }

    public final View getRootEditView()
    {
        return mRootEditView;
    }

    public final View getRootReadView()
    {
        return mRootReadView;
    }
    
    /**
     * Save shows only in edit mode, Edit only in read mode, and Delete always; setViewMode
     * invalidates the menu on each mode change, so this runs again with the new flag.
     */
    @Override
    public final void onCreateOptionsMenu( final Menu menu, final MenuInflater inflater )
    {
        menuItemSave = menu.add( getString( R.string.lblBtnVehiculeSave ) );
        menuItemSave.setIcon( R.drawable.button_ok );
        menuItemSave.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
        menuItemSave.setVisible( mViewModeIsEdit );

        menuItemEdit = menu.add( getString( R.string.lblBtnVehiculeEdit ) );
        menuItemEdit.setIcon( R.drawable.pen_edit );
        menuItemEdit.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
        menuItemEdit.setVisible( ! mViewModeIsEdit );

        menuItemDelete = menu.add( getString( R.string.lblBtnDelete ) );
        menuItemDelete.setIcon( R.drawable.trash );
        menuItemDelete.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
        menuItemDelete.setVisible( true );

    }

    /**
     * Fills the chosen subtree from mItem, toggles visibility, attaches listeners in edit mode,
     * and only then records the new mode and rebuilds the menu.
     */
    private void setViewMode( boolean newViewModeIsEdit )
    {
        View rootView;

        if ( newViewModeIsEdit )
        {
            rootView = getRootEditView();
        }
        else
        {
            rootView = getRootReadView();
        }

        if ( mItem != null )
        {
            // The read view shows the vehicle name and date as text; the edit view shows the date
            // on its button, and the vehicle there comes from the spinner.
            if ( ! newViewModeIsEdit )
            {
                ( (TextView) rootView.findViewById( R.id.editVehiculeNom ) ).setText( "" + mItem.getVehicule().getNom() );
                ( (TextView) rootView.findViewById( R.id.editPleinDate ) ).setText( mItem.getDateString() + " " + mItem.getHeureString() );
            }
            else
            {
                ( (TextView) rootView.findViewById( R.id.btnEditDate ) ).setText( mItem.getDateString() + " " + mItem.getHeureString() );
            }

            // Km is shown as a raw number, the other values through the item's formatted getters.
            String txt = "" +  mItem.getKm();
            ( (TextView) rootView.findViewById( R.id.editPleinKm ) ).setText( txt);

            ( (TextView) rootView.findViewById( R.id.editPleinVolume ) ).setText( "" + mItem.getVolumeString() );
            ( (TextView) rootView.findViewById( R.id.editPleinDistance ) ).setText( "" + mItem.getDistanceString() );
            ( (TextView) rootView.findViewById( R.id.editPleinPrix ) ).setText( "" + mItem.getPrixString() );
            ( (TextView) rootView.findViewById( R.id.editPrixParLitre) ).setText( "" + mItem.getPrixAuLitreString() );
            ( (TextView) rootView.findViewById( R.id.editConso) ).setText( "" + mItem.getConsoString() );
        }
        // A new entry in edit mode has its date button preset to now, in the default locale's
        // short date and time, in the same "date time" form used above.
        if ( ( mItem == null ) && newViewModeIsEdit )
        {
            Calendar calendar = Calendar.getInstance();
            DateFormat df = DateFormat.getDateInstance( DateFormat.SHORT );
            String dateString = df.format( calendar.getTime() );
            df = DateFormat.getTimeInstance( DateFormat.SHORT );
            String timeString = df.format( calendar.getTime() );
            ( (TextView) rootView.findViewById( R.id.btnEditDate ) ).setText( dateString + " " + timeString );

        }
        if ( newViewModeIsEdit )
        {
            getRootReadView().setVisibility( View.GONE );
            getRootEditView().setVisibility( View.VISIBLE );
            EditText editKm = (EditText) rootView.findViewById( R.id.editPleinKm );
            // The same watcher serves km, volume, distance and price; afterTextChanged ignores km.
            editKm.addTextChangedListener( this );
            EditText editVolume = (EditText) rootView.findViewById( R.id.editPleinVolume );
            editVolume.addTextChangedListener( this );
            EditText editDistance = (EditText) rootView.findViewById( R.id.editPleinDistance );
            editDistance.addTextChangedListener( this );
            EditText editPrix = (EditText) rootView.findViewById( R.id.editPleinPrix );
            editPrix.addTextChangedListener( this );
            // Captured as final so the anonymous focus listener can reach the edit subtree.
            final View view = rootView;
            EditText editKmField = (EditText) rootView.findViewById( R.id.editPleinKm );
            editKmField.setOnFocusChangeListener( new View.OnFocusChangeListener()
            {
                
                @Override
                public void onFocusChange( View v, boolean hasFocus )
                {
                    // Leaving the km field fills in the distance since the previous fill-up.
                    if (hasFocus == false) {
                        
                        updateJournalier( view);
                        
                    }
                }
            } );

        }
        else
        {
            getRootEditView().setVisibility( View.GONE );
            getRootReadView().setVisibility( View.VISIBLE );

        }
        // Only a real mode change updates the flag and asks the activity to rebuild the options
        // menu, so the buttons match the visible subtree.
        if (isEdit() != newViewModeIsEdit ) {
            mViewModeIsEdit = newViewModeIsEdit;
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    // Fills in the distance from the previous fill-up of the selected vehicle
    private void updateJournalier( View root )
    {
        EditText curKmTxt = (EditText) root.findViewById( R.id.editPleinKm );
        String curKm = curKmTxt.getText().toString();
        
        // An empty km field does nothing; text that is not a whole number makes Long.parseLong
        // throw NumberFormatException.
        if( curKm.length() != 0 )
        {
            long curKmVal = Long.parseLong( curKm );
            
            EditText distanceTxt = (EditText) root.findViewById( R.id.editPleinDistance );
            
            final MyDbHelper dbHelper = ( (MyApplication) getActivity().getApplication() ).getHelper();
    
    
            // The vehicle comes from the spinner position into mListeVehicules, so the spinner
            // must already be filled.
            Spinner spinner = (Spinner) getView().findViewById(R.id.spinVehiculeNom);
    
            int currentVehicle = mListeVehicules.get(spinner.getSelectedItemPosition()).getIdentifiant();
           
            List<PleinDatabaseItem> listePleins;
    
            // The first result is taken as the previous fill-up, e.g. 45230 now and 44750 before
            // gives a distance of 480; with no result the distance field keeps what was typed.
            listePleins = dbHelper.getClosestPleinBefore("" +  currentVehicle, "km", "", curKmVal);
            if (listePleins != null && listePleins.size() > 0)
            {
                PleinDatabaseItem plein = listePleins.get(0);
                distanceTxt.setText( "" + (curKmVal - plein.getKm()));
            }
        }
    }

    /**
     * Binds every vehicle to the spinner and selects the record's vehicle, else mVehiculeId, else
     * the current vehicle from preferences, else the first entry; does nothing before the view
     * exists.
     */
    private void remplisListeVehicules()
    {
        if ( getView() != null )
        {
            Spinner spinner = (Spinner) getView().findViewById( R.id.spinVehiculeNom );
            mListeVehicules = ( (MyApplication) getActivity().getApplication() ).getHelper().getVehiculeData();

            ArrayAdapter<VehiculeDatabaseItem> arrayAdapterVehicules = new ArrayAdapter<VehiculeDatabaseItem>( getActivity(), android.R.layout.simple_list_item_activated_1,
                            android.R.id.text1, mListeVehicules );
            spinner.setAdapter( arrayAdapterVehicules );

            int searchedId = 0;
            if ( mItem != null )
            {
                searchedId = mItem.getVehicule().getIdentifiant();
            }
            else if ( mVehiculeId != null )
            {
                // A non-numeric id here makes Integer.parseInt throw.
                searchedId = Integer.parseInt( mVehiculeId );
            } else {
                VehiculeDatabaseItem v = MyPreferences.getCurrentVehicule();
                if (v != null) {
                    searchedId = v.getIdentifiant();
                }
            }

            // Ids of zero or less count as no choice; the loop does not stop at a match, so with
            // duplicate ids the last match wins, and an id not in the list leaves the default
            // selection.
            if ( searchedId > 0 )
            {
                int pos = 0;
                for ( VehiculeDatabaseItem v : mListeVehicules )
                {
                    if ( v.getIdentifiant() == searchedId )
                    {
                        spinner.setSelection( pos );
                    }
                    pos++;
                }
            } else {
                spinner.setSelection(0);
            }
        }

    }

    /**
     * Fills a local PleinDatabaseItem from whichever subtree is showing and neither stores nor
     * returns it; it returns early while the views are not inflated.
     */
    public final void dumpForm(String msg) {
        

        if (mRootEditView == null || mRootReadView == null) 
            return;

        PleinDatabaseItem tmpItem = new PleinDatabaseItem();
        // The edit branch reads the input fields through FormUtils, while the read branch parses
        // the text already shown.
        if ( mViewModeIsEdit )
        {
            float prix = FormUtils.retrieveFloatValue(mRootEditView, R.id.editPleinPrix);
            float distance = FormUtils.retrieveFloatValue(mRootEditView, R.id.editPleinDistance);
            float volume = FormUtils.retrieveFloatValue(mRootEditView, R.id.editPleinVolume);
            
            if( getView() !=null )
            {

                Spinner spinner = (Spinner) getView().findViewById( R.id.spinVehiculeNom );
                int position = spinner.getSelectedItemPosition();
                tmpItem.setVehicule( mListeVehicules.get( position ) );
            }

            tmpItem.setKm( (long) FormUtils.retrieveFloatValue(mRootEditView, R.id.editPleinKm));
            tmpItem.setDate( FormUtils.retrieveDateTimeValue(mRootEditView, R.id.btnEditDate));
            tmpItem.setVolume( volume );
            tmpItem.setDistance( distance );
            tmpItem.setPrix( prix );
        } else {
            String prix = ( (TextView) mRootReadView.findViewById( R.id.editPleinPrix ) ).getText().toString();
            String distance = ( (TextView) mRootReadView.findViewById( R.id.editPleinDistance ) ).getText().toString();
            String volume = ( (TextView) mRootReadView.findViewById( R.id.editPleinVolume ) ).getText().toString();
            
            if ( getView() != null  && mListeVehicules != null)
            {
                Spinner spinner = (Spinner) getView().findViewById( R.id.spinVehiculeNom );
                int position = spinner.getSelectedItemPosition();
                tmpItem.setVehicule( mListeVehicules.get( position ) );
            }

            String km = ( (TextView) mRootReadView.findViewById( R.id.editPleinKm ) ).getText().toString();
            tmpItem.setKm( FormUtils.getLongValue( km) );
            tmpItem.setVolume( FormUtils.getFloatValue(volume) );
            tmpItem.setDistance( FormUtils.getFloatValue(distance) );
            tmpItem.setPrix( FormUtils.getFloatValue(prix) );
        }
    }
    
    /**
     * Reads the edit form into a fresh item and returns true when it differs from the snapshot;
     * with checkOnly it only compares, otherwise it also commits the values into mItem. It needs
     * the view and mListeVehicules to exist, and km is read as a float and truncated, so "12345.7"
     * is stored as 12345.
     */
    public final boolean fetchItemValues( boolean checkOnly )
    {
        boolean changed = true;
        PleinDatabaseItem tmpItem = new PleinDatabaseItem();
        float prix = FormUtils.retrieveFloatValue(mRootEditView, R.id.editPleinPrix);
        float distance = FormUtils.retrieveFloatValue(mRootEditView, R.id.editPleinDistance);
        float volume = FormUtils.retrieveFloatValue(mRootEditView, R.id.editPleinVolume);
        
        Spinner spinner = (Spinner) getView().findViewById( R.id.spinVehiculeNom );
        int position = spinner.getSelectedItemPosition();
        tmpItem.setVehicule( mListeVehicules.get( position ) );

        tmpItem.setKm( (long) FormUtils.retrieveFloatValue(mRootEditView, R.id.editPleinKm));
        tmpItem.setDate( FormUtils.retrieveDateTimeValue(mRootEditView, R.id.btnEditDate));
        tmpItem.setVolume( volume );
        tmpItem.setDistance( distance );
        tmpItem.setPrix( prix );
        if ( checkOnly )
        {
            // Without a snapshot (a new record) the result stays true, so a new entry always
            // counts as changed.
            if ( mOriginalItem != null )
            {
                changed = ! mOriginalItem.equals( tmpItem );
            }
        }
        else
        {
            // New record: the form item becomes mItem outright and is flagged for create.
            if ( mOriginalItem == null )
            {
                mItem = tmpItem;
                mIsNewItem = true;
            }
            else
            {
                // Unchanged values leave mItem untouched and return false, which lets the save
                // action skip the database write.
                if ( mOriginalItem.equals( tmpItem ) )
                {
                    changed = false;
                }
                else
                {
                    // Copies into the existing mItem instead of replacing it, so the update below
                    // works on the object loaded in onCreate.
                    mItem.copy( tmpItem );
                }
            }
        }
        return changed;
    }

    /**
     * Closes the drawer first, which needs the host to be a DashboardActivity, then handles Edit,
     * Delete or Save; any other item goes to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected( MenuItem item )
    {

        ( (DashboardActivity) getActivity() ).closeDrawer( -1 );

        boolean handled = false;
        if ( ( menuItemEdit == item ) && ! mViewModeIsEdit )
        {
            setViewMode( true );
            handled = true;
        }
        else if ( menuItemDelete == item )
        {

            // An edit form with all four numeric fields empty is deleted without asking; for a
            // never-saved entry mItem is null, so this just leaves the screen.
            if (isEmpty()) {
                deleteItem();
            }
            else 
            {
                askDeleteConfirmation();
            }
            handled = true;
        }
        else if ( ( menuItemSave == item ) && mViewModeIsEdit )
        {
            // Changed values are written; unchanged ones skip the database but still return to
            // read mode below.
            mViewRefreshNeeded = fetchItemValues( false );    
            if( mViewRefreshNeeded ) {
                try
                {
                    if ( mIsNewItem )
                    {
                        ( (MyApplication) getActivity().getApplication() ).getHelper().getPleinDao().create( mItem );
                    }
                    else
                    {
                        ( (MyApplication) getActivity().getApplication() ).getHelper().getPleinDao().update( mItem );
                    }
                    // le plein enregistré devient la référence des prochaines modifications
                    mIsNewItem = false;
                    // After a successful write the saved values become the new baseline, so a
                    // second save compares against them and updates instead of creating.
                    mOriginalItem = new PleinDatabaseItem();
                    mOriginalItem.copy( mItem );
                }
                catch ( SQLException e )
                {
                    // On failure it shows a toast and stays in edit mode with mIsNewItem
                    // unchanged, so a retry repeats the same create or update.
                    e.printStackTrace();
                    Toast.makeText( getActivity(), getString( R.string.pleinSaveError ), Toast.LENGTH_SHORT ).show();
                    return true;
                }
    
                // The saved vehicle becomes the current one in preferences, which
                // remplisListeVehicules uses to preselect the vehicle for later new entries.
                MyPreferences.setCurrentVehicule( mItem.getVehicule() );
            }
            setViewMode( false );
            hideKeyboard();
            handled = true;

        }
        else
        {
            handled = super.onOptionsItemSelected( item );
        }
        return handled;
    }

    public void askDeleteConfirmation()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        // The dialog cannot be cancelled by tapping outside; Yes deletes, and No has no listener,
        // so it only closes the dialog.
        builder.setMessage( getString( R.string.confirmDeletePlein ) ).setCancelable( false ).setPositiveButton( getString( R.string.oui ), new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int id )
            {
                deleteItem();
            }
        } ).setNegativeButton( getString( R.string.non ), null );
        builder.show();
    }
    
    private void deleteItem()
    {
        // A never-saved entry has no row, so the database step is skipped; a failed delete shows a
        // toast and keeps the screen open.
        if ( mItem != null )
        {
            try {
                ( (MyApplication) getActivity().getApplication() ).getHelper().getPleinDao().delete( mItem );
            } catch ( SQLException e ) {
                e.printStackTrace();
                Toast.makeText( getActivity(), getString( R.string.pleinDeleteError ), Toast.LENGTH_SHORT ).show();
                return;
            }
        }
        hideKeyboard();
        returnToList();
    }

    private void hideKeyboard()
    {

        // The km field's window token is used even in read mode, which works because both subtrees
        // are inflated together.
        EditText myEditText = (EditText) mRootEditView.findViewById( R.id.editPleinKm );
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( myEditText.getWindowToken(), 0 );

    }
    
    private void returnToList()
    {
        // Does nothing once the fragment is detached.
        if ( mCallbacks != null )
        {
            mCallbacks.onPleinFinEdit();
        }
    }

    private Callbacks mCallbacks;

    @Override
    public final void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        // Filled here because it needs getView(), which returns the layout only after onCreateView
        // has returned.
        remplisListeVehicules();
    	BundleTools.dump("onViewCreated",savedInstanceState);
        
    }

    public final boolean isEdit() {
        return mViewModeIsEdit;
    }
    
    public final boolean isEmpty() {
        // Always false in read mode; in edit mode true only when km, volume, distance and price
        // are all empty.
        return 
                isEdit() && 
                FormUtils.isFieldEmpty(mRootEditView, R.id.editPleinKm) &&
                FormUtils.isFieldEmpty(mRootEditView, R.id.editPleinVolume) &&
                FormUtils.isFieldEmpty(mRootEditView, R.id.editPleinDistance) &&
                FormUtils.isFieldEmpty(mRootEditView, R.id.editPleinPrix);
    }

    public final boolean isChanged() {
        // Compares the form with the snapshot without touching mItem; a new entry always reports
        // true.
        return fetchItemValues(true);
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Reapplies the mode so the fields show mItem each time the fragment starts; the
        // EasyTracker start here is paired with the stop in onStop.
        setViewMode( mViewModeIsEdit );
        EasyTracker.getInstance().activityStart( getActivity() );
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        EasyTracker.getInstance().setContext( getActivity() );

        // Records a screen view under a fixed name on every resume.
        EasyTracker.getTracker().sendView( "Plein.Detail.Fragment" );
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop( getActivity() );

    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {

    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count )
    {

    }

    @Override
    public void afterTextChanged( Editable s )
    {
        
        EditText editVolume = (EditText) mRootEditView.findViewById( R.id.editPleinVolume );
        EditText editDistance = (EditText) mRootEditView.findViewById( R.id.editPleinDistance );
        EditText editPrix = (EditText) mRootEditView.findViewById( R.id.editPleinPrix );

        // The source field is found by comparing hash codes of the changed text with each field's
        // text; volume, distance and price all recompute, while km matches none and is left to the
        // focus listener.
        if ( s.hashCode() == editVolume.getText().hashCode() )
        {
            refreshConso();
        }
        else if ( s.hashCode() == editDistance.getText().hashCode() )
        {
            refreshConso();
        }
        else if ( s.hashCode() == editPrix.getText().hashCode() )
        {
            refreshConso();
        }

    }

    /**
     * Price per litre is price divided by volume, and consumption in litres per 100 km is volume
     * divided by distance over 100; e.g. 45.60 for 38 L over 560 km gives 1.200 and 38 / 5.6 =
     * 6.786.
     */
    private void refreshConso()
    {
        float prix = FormUtils.retrieveFloatValue(mRootEditView, R.id.editPleinPrix);
        float distance = FormUtils.retrieveFloatValue(mRootEditView, R.id.editPleinDistance);
        float volume = FormUtils.retrieveFloatValue(mRootEditView, R.id.editPleinVolume);

        float prixParLitre;
        float litrePar100km;

        String vPrix = "";
        // A volume or distance of zero or less blanks its result instead of dividing by zero.
        if ( volume > 0 )
        {
            prixParLitre = prix / volume;
            vPrix = getPrixString( prixParLitre );
        }
        ( (TextView) mRootEditView.findViewById( R.id.editPrixParLitre ) ).setText( vPrix );
        String vConso = "";
        if ( distance > 0 )
        {
            litrePar100km = volume / (distance / 100);
            vConso = getConsoString( litrePar100km );
        }
        ( (TextView) mRootEditView.findViewById( R.id.editConso ) ).setText( vConso );

    }

    public final String getPrixString( float v )
    {
        // The pattern always gives three decimals and at least one integer digit, e.g. 1.2 becomes
        // "1.200", with the default locale's decimal separator.
        DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance();
        nf.applyPattern( "###0.000" );
        return nf.format( v );
    }

    public final String getConsoString( float v )
    {
        // Uses the same three-decimal pattern as getPrixString, so 6.78571 shows as "6.786".
        DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance();
        nf.applyPattern( "###0.000" );
        return nf.format( v );

    }


}
