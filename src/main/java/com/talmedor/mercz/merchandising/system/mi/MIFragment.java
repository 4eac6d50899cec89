/*
 * Lists the check records of the selected store and lets the user add or edit one in a bottom
 * dialog. The dialog's spinner contents and visible rows depend on a client key stored in shared
 * preferences. Records load on a background task each time the fragment starts, are kept in
 * mmiarray, and reach the screen through the inner list adapter. Saving puts a record in a pending
 * queue that a handler drains about a second later, uploading each record through AppManager and
 * then reloading the list. Photos come from a capture listener, which later calls photoDidCapture,
 * or from the gallery through onActivityResult; both paths save, preview and upload the image
 * under the record's code.
 */
package com.talmedor.mercz.merchandising.system.mi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.TaskFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Builds on TaskFragment, whose inherited mTaskFragmentListener is told when loading finishes and
 * when the keyboard should hide. The host must supply a CellCapturePictureListener before the
 * dialog's camera button does anything.
 */
public class MIFragment extends TaskFragment {

    private static final String DEBUG_TAG = "MIFragment";

    /**
     * Set by the host through setCapturePictureListener. When it is null, taps on the camera image
     * are ignored.
     */
    private CellCapturePictureListener mCapturePictureListener;
    /**
     * Looked up from the layout in onCreateView, but the rows are shown through milin.
     */
    private LinearLayout mMIListView;

    /**
     * Records saved from the dialog wait here until submitQueueDatas uploads a snapshot of them
     * and then clears the list.
     */
    private ArrayList<MICheckData> mPendingDataQueue;
    /**
     * Holds the last list returned by loadMITasks.
     */
    private ArrayList<MICheckData> mProcessingDatas;
    /**
     * Static so the gallery result can find the record that opened the picker. It is written just
     * before openGallery and read in onActivityResult, so a second dialog that opens the gallery
     * overwrites it.
     */
    private static MICheckData photoCheckData;
    /**
     * Paired with photoCheckData. It is the dialog image that receives the gallery preview once
     * the picked image has been saved.
     */
    private static ImageView photoImageView;

    // Used to submit queued data after a short delay
    private Handler mPendingQueueHandler;
    /**
     * Built in onCreateView to call submitQueueDatas. The save button posts its own runnable
     * instead.
     */
    private Runnable mPendingQueueRunnable;

    /**
     * Reads mmiarray directly, so every replacement of that list must be followed by
     * notifyDataSetChanged, as updatemilist does.
     */
    private MICheckListAdapter mMICheckListAdapter;
    private Context mContext;
    /**
     * The ListView that shows the records. A tap on a row opens the edit dialog for the record at
     * that position.
     */
    private ListView milin;
    /**
     * Starts empty so the adapter reports zero rows before the first load completes. Later loads
     * replace the reference rather than the contents.
     */
    private ArrayList<MICheckData> mmiarray=new ArrayList<MICheckData>();
    /**
     * A field rather than a local so that photoDidCapture can read the brand chosen in the most
     * recently opened dialog when it tags the uploaded photo.
     */
    Spinner brand;

    /*
    	APIs
     */
    public MIFragment() {}


    /**
     * Wires the list, the add button and the delayed-submit handler. The data itself is fetched
     * later, in onStart, so each return to the fragment reloads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, 
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mi,
                container, false);
        
        // Captures the activity as the Context used by every later AppManager, DataManager and
        // resource call. Code that runs after the fragment detaches still uses this reference.
        mContext = getActivity();
        milin = view.findViewById(R.id.milin);
        mMICheckListAdapter = new MICheckListAdapter(mContext);
        milin.setAdapter(mMICheckListAdapter);
        // Row positions index mmiarray, the same list the adapter counts, so position and record
        // stay in step.
        milin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

                showMIDialog(mmiarray.get(position));

            }
        });

        mMIListView = view.findViewById(R.id.mi_list);
        
        // Use this to submit MI data after the user saves it
        mPendingDataQueue = new ArrayList<MICheckData>();
        // A Handler created here binds to the main thread's looper, so the runnables it posts
        // touch views on the UI thread.
        mPendingQueueHandler = new Handler();
        mPendingQueueRunnable = new Runnable() {
            @Override
            public void run() {
                submitQueueDatas();
            }
        };

        // Passing null to showMIDialog selects the create path, which generates a fresh record
        // with a new code.
        Button addmibtn= view.findViewById(R.id.addmibtn);
        addmibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMIDialog(null);
            }
        });
        return view;
    }
    /**
     * Opens the content URI read-only, decodes the whole image at full size, then closes the
     * descriptor. BitmapFactory returns null when the stream cannot be decoded, and
     * openFileDescriptor failures surface as the declared IOException.
     */
    public Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                mContext.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }
    /**
     * Ties the ACTION_PICK launched by openGallery to the branch in onActivityResult that handles
     * its result.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE=1;
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with this fragment's request code goes on. A cancelled picker or
        // another request falls through and does nothing.
        if(requestCode == REQUEST_CODE_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Log.i("Dasdsadsaggg", data.getData().getPath());
                // Decoding and file writes run on a background thread; the preview, the upload
                // call and hiding the HUD run in onPostExecute on the UI thread.
                new AsyncTask<Void, Void, Bitmap>(){
                    String photoName = null;
                    // Starts as a 1 by 1 placeholder that the decoded gallery image replaces.
                    Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        try {
                            bitmap = getBitmapFromUri(data.getData());
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null; // no photo: save and upload nothing
                        }

                        // The name is derived from photoCheckData, so the static record set before
                        // openGallery decides where the file goes.
                        photoName = AppManager.getPhotoNameWithTaskData(mContext, photoCheckData);
                        String savePath = AppManager.getPhotoLocalPath(mContext, photoName);
                        // save image and a copy for upload
                        AppManager.saveImageToPath(bitmap, savePath);
                        // Writes a second copy to external storage under "photos" with the same
                        // name, alongside the internal file whose path is passed to the upload.
                        AppManager.saveImageToExternal(mContext, bitmap, "photos",
                                photoName, null);
                        // scale down image for preview
                        return AppManager.getScaledImageFromInternal(savePath);
                    }
                    // Runs on the UI thread with the scaled preview. A null preview, from a failed
                    // decode or save, skips both the preview and the upload.
                    protected void onPostExecute(Bitmap previewImage) {
                        if (previewImage != null) {
                            photoImageView.setImageBitmap(previewImage);
                            String photoSavedPath = AppManager.getPhotoLocalPath(mContext, photoName);
                            // The save path is the new photo added; so ready to upoad
                            AppManager am = AppManager.getInstance(mContext);
                            // Uploads the internal file tagged with the record's code and brand.
                            // The null argument is the one that photoDidCapture fills with the
                            // brand selection.
                            am.saveAndUploadPhoto(mContext, photoSavedPath,
                                    photoCheckData.getmicode(),
                                    null, photoCheckData.getbrand(), "");
                        }
                        // Runs on every outcome, so the HUD with this key is dismissed even when
                        // nothing was saved.
                        AppManager.hideProgressHud("task_activity");
                    }
                }.execute();
            }
        }
    }

    /**
     * Starts the system picker over external images. The result returns to onActivityResult with
     * REQUEST_CODE_SELECT_IMAGE, so callers set photoCheckData and photoImageView first.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
    }

    @Override
    public void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        super.onPause();
    }
    @Override
    public void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();
    }
    /**
     * Reloads the records each time the fragment becomes visible again, which also refreshes the
     * list after returning from the gallery or camera.
     */
    @Override
    public void onStart() {
        Log.d(DEBUG_TAG, "onStart");
        super.onStart();
        loadMITasks();
    }
    @Override
    public void onStop() {
        Log.d(DEBUG_TAG, "onStop");
        super.onStop();
    }
    @Override
    public void onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy");
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    /**
     * The host uses this pair to connect its camera flow. The dialog reads mCapturePictureListener
     * when the camera image is tapped, not when the dialog is built.
     */
    public CellCapturePictureListener getCapturePictureListener() {
        return (this.mCapturePictureListener);
    }

    public void setCapturePictureListener(CellCapturePictureListener capturePictureListener) {
        this.mCapturePictureListener = capturePictureListener;
    }
    
    /**
     * Fetches the selected store's records on a background task and hands them to updateWithDatas.
     * It is called from onStart and again after each queue submission.
     */
    public void loadMITasks() {

        new AsyncTask<Void, Void, ArrayList<MICheckData>>() {
            // Shows a progress HUD keyed "mi_check_list_data". onCancelled and onPostExecute hide
            // that same key, so the show and hide calls stay paired.
            @Override
            protected void onPreExecute() {
                // Show progress HUD
                AppManager.showProgressHud(mContext, mContext.getString(R.string.LOADING), true,
                        false, null, true, "mi_check_list_data");
                super.onPreExecute();
            }

            @Override
            protected ArrayList<MICheckData> doInBackground(Void... params) {

                // With no selected store, the task returns null, and onPostExecute only hides the
                // HUD.
                StoreListData store = AppManager.getInstance(mContext)
                        .getSelectedStore();
                if (store == null) {
                    return null;
                }

                int userId = AppManager.getInstance(mContext).getUserId();
                String channelCode = store.getChannelCode();
                String storeCode = store.getStoreCode();
                AppManager.getInstance(mContext).getViewingDate();

                // The records are filtered by the current user id and by the store's channel and
                // store codes.
                return DataManager.getInstance(mContext).MICheckDataall(userId,
                        channelCode, storeCode);
            }

            @Override
            protected void onCancelled() {
                AppManager.hideProgressHud("mi_check_list_data");
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ArrayList<MICheckData> miChecks) {
                // Hide progress HUD
                AppManager.hideProgressHud("mi_check_list_data");
                // A null result leaves the current list untouched and skips the finished-loading
                // notice.
                if (miChecks == null) {
                    return;
                }
                // Keeps a reference to the loaded list; updatemilist then stores the same list as
                // mmiarray for display.
                mProcessingDatas = miChecks;
                updateWithDatas(miChecks);

                // Should notify task activity that loading is finished
                if (mTaskFragmentListener != null) {
                    // Tells the host that this fragment's data is on screen, only after a non-null
                    // load.
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        }.execute();
    }

    /**
     * Replaces the displayed list, then runs the keyword filter with an empty keyword. The filter
     * has an empty body here, so the full list stays shown.
     */
    public void updateWithDatas(ArrayList<MICheckData> miChecks) {
        updatemilist(miChecks);
        filterDataWithKeyword("");
    }
    
    @Override
    public void filterDataWithKeyword(String keyword) {
    }
    
    /**
     * Called from the save button's delayed runnable. It uploads each queued record and then
     * reloads the list from storage.
     */
    private void submitQueueDatas() {
        // Iterates over a copy, so the loop works on a snapshot of the queue as it stood when the
        // method began.
        ArrayList<MICheckData> dataQueue = new ArrayList<MICheckData>(mPendingDataQueue);
        Log.d("999",dataQueue.size()+"00");
        for (MICheckData miCheck : dataQueue) {
            Log.i("micheck2oo",miCheck.getmicode());
            AppManager.getInstance(mContext).saveAndUploadMICheckData(miCheck);
        }

        // The reload starts before the queue is cleared, but it runs asynchronously, so the list
        // refresh arrives later.
        loadMITasks();

        // Empties the queue so that the next save does not upload these records again.
        mPendingDataQueue.clear();
    }
    
    
    /*
        Action
     */
    @Override
    public void requestToFinishAllTasks() {

    }
    
    /**
     * Passes the request to the host through the inherited listener. Nothing happens when no
     * listener is attached.
     */
    @Override
    public void hideKeyboard() {
        if (mTaskFragmentListener != null) {
            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }


    /**
     * Builds the add and edit dialog. A null mic creates a new record stamped with times, store,
     * user and a generated code; a non-null mic pre-fills the fields and edits that record in
     * place. The client key picks the spinner lists and hidden rows, and the save button queues
     * the record for upload.
     */
    private void showMIDialog(MICheckData mic) {
        final Dialog dialog = new Dialog(mContext);

        // A tap outside closes the dialog without saving, because only the save button queues a
        // record.
        dialog.setCanceledOnTouchOutside(true);

        // The title feature must be requested before setContentView, so the order of these two
        // calls matters.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.addmidialog);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window
                .getAttributes();

        // Anchors the dialog at the bottom of the screen at full width. Clearing FLAG_DIM_BEHIND
        // leaves the list behind it undimmed.
        wlp.gravity = Gravity.BOTTOM;

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(wlp);


        // Stores the brand spinner in the field, replacing the spinner from any earlier dialog.
        brand = dialog.findViewById(R.id.brandspin);
        final Spinner duration=dialog.findViewById(R.id.durationspin);
        final EditText participation=dialog.findViewById(R.id.participationedit);
        final Spinner promotionm=dialog.findViewById(R.id.mechanicsspin);
        final Spinner promotioncat=dialog.findViewById(R.id.pcategoryspin);
        final Spinner display=dialog.findViewById(R.id.displayspin);
        final Spinner displaycat=dialog.findViewById(R.id.dcategoryspin);
        final EditText details=dialog.findViewById(R.id.detailedit);
        final EditText gift=dialog.findViewById(R.id.premiumedit);
        final TextView startdatetxt=dialog.findViewById(R.id.startdatetxt);
        final TextView enddatetxt=dialog.findViewById(R.id.enddatetxt);
        final TextView pcattxt=dialog.findViewById(R.id.pcattxt);
        // starttxt and endtxt are looked up with the same ids as startdatetxt and enddatetxt, so
        // each pair refers to one view.
        final TextView starttxt=dialog.findViewById(R.id.startdatetxt);
        final TextView endtxt=dialog.findViewById(R.id.enddatetxt);
        Button savebtn=dialog.findViewById(R.id.savebtn);
        final ImageView capimg=dialog.findViewById(R.id.capimg);
        final ImageView galleryimg=dialog.findViewById(R.id.galleryimg);
        final TextView colgatetxt=dialog.findViewById(R.id.colgatetext);
        final TextView oraltxt=dialog.findViewById(R.id.oralbtext);
        final TextView sensodynetxt=dialog.findViewById(R.id.sensodynetext);
        final TextView otheresedittxt=dialog.findViewById(R.id.otheresedit);
        final TextView brand6text=dialog.findViewById(R.id.brand6edit);
        final LinearLayout promotionmv = dialog.findViewById(R.id.promotionmv);
        final LinearLayout displaycatv = dialog.findViewById(R.id.displaycatv);
        final LinearLayout durationv = dialog.findViewById(R.id.durationlin);
        final LinearLayout displayv = dialog.findViewById(R.id.displaylin);
        final LinearLayout participationv = dialog.findViewById(R.id.participationlin);
        final LinearLayout premiumv = dialog.findViewById(R.id.premiumlin);
        final LinearLayout categoryv = dialog.findViewById(R.id.categorylin);
        final LinearLayout brandv = dialog.findViewById(R.id.brandlin);
        final LinearLayout othersv = dialog.findViewById(R.id.otherslin);
        final LinearLayout colv = dialog.findViewById(R.id.collin);
        ScrollView miscroll= dialog.findViewById(R.id.miscroll);

        // Caps the scrolling form at 60 percent of the screen height. For a screen 2000 pixels
        // tall, that gives 1200 pixels, so the save button below stays reachable.
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = miscroll.getLayoutParams();
        if(layoutParams == null){
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (displayMetrics.heightPixels * 0.60));
        }else{
            layoutParams.height = (int) (displayMetrics.heightPixels * 0.60);
        }
        miscroll.setLayoutParams(layoutParams);

        // Creation and last-update times share one "yyyy-MM-dd HH:mm:ss" value from a single Date.
        // They are only used when the dialog creates a new record.
        MICheckData data=new MICheckData();
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        data.setCreationTime(dateFormat.format(date));
        data.setLastUpdateTime(dateFormat.format(date));

        // Reads the selected store directly, so the dialog expects a store to be selected before
        // it opens.
        StoreListData store1 = AppManager.getInstance(mContext)
                .getSelectedStore();
        final int userId1 = AppManager.getInstance(mContext).getUserId();
        final String channelCode1 = store1.getChannelCode();
        final String storeCode1 = store1.getStoreCode();
        data.setchannel(channelCode1);
        data.setStore(storeCode1);
        data.setUserId(userId1);

        // The generated code joins the user id, store code and channel code, then 14 timestamp
        // digits: day, month, four-digit year, 12-hour hour, minute and second. For user 12, store
        // S01 and channel C2, the code is "12S01C2" followed by those digits. Two records created
        // by the same user in the same store within one second get the same code.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
        final String currentDateandTime = sdf.format(new Date());
        data.setmicode(userId1+storeCode1+channelCode1+currentDateandTime);

        // Writes the picked start date as year, month and day joined by hyphens, with no zero
        // padding. DatePicker months start at 0, hence the plus one: month index 2 and day 7 give
        // "-3-7" after the year, matching the "yyyy-M-d" default below.
        final DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                starttxt.setText(String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth));
            }
        };
        // Same formatting as ondate, but it writes the end date field.
        final DatePickerDialog.OnDateSetListener ondateend = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                endtxt.setText(String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth));
            }
        };
        // Seeds the picker with today's date and routes the choice to ondate. This listener is
        // replaced by the identical one registered after the save button.
        starttxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerFragment date = new DatePickerFragment();
                /**
                 * Set Up Current Date Into dialog
                 */
                Calendar calender = Calendar.getInstance();
                Bundle args = new Bundle();
                // Calendar.MONTH is zero-based, and DatePickerDialog expects the same base, so no
                // adjustment is needed here.
                args.putInt("year", calender.get(Calendar.YEAR));
                args.putInt("month", calender.get(Calendar.MONTH));
                args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
                date.setArguments(args);
                /**
                 * Set Call back to capture selected date
                 */
                date.setCallBack(ondate);
                // Shown through the child fragment manager, so the picker is tied to this
                // fragment's lifecycle.
                date.show(getChildFragmentManager(), "Date Picker");


            }
        });
        endtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerFragment date = new DatePickerFragment();
                /**
                 * Set Up Current Date Into dialog
                 */
                Calendar calender = Calendar.getInstance();
                Bundle args = new Bundle();
                args.putInt("year", calender.get(Calendar.YEAR));
                args.putInt("month", calender.get(Calendar.MONTH));
                args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
                date.setArguments(args);
                /**
                 * Set Call back to capture selected date
                 */
                date.setCallBack(ondateend);
                date.show(getChildFragmentManager(), "Date Picker");


            }
        });

        // Each branch of the chain below must assign these three adapters, because they are
        // configured and attached after it. Branches that hide a row still build its adapter.
        ArrayAdapter<CharSequence> displayadap;
        ArrayAdapter<CharSequence> pcatadap;
        ArrayAdapter<CharSequence> brandadap;
        // The client key is read from shared preferences on each comparison. When no key is
        // stored, the default matches none of the named keys and the final else runs.
        if(mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("gsk")) {
            pcattxt.setText("Promotion category");
            pcatadap = ArrayAdapter.createFromResource(mContext,
                    R.array.gskpcategoryarry, android.R.layout.simple_spinner_item);
            displayadap = ArrayAdapter.createFromResource(mContext,
                    R.array.displayarray, android.R.layout.simple_spinner_item);
            brandadap = ArrayAdapter.createFromResource(mContext,
                    R.array.gskbrandarray, android.R.layout.simple_spinner_item);
            // This nested check compares the same key against a different value from the enclosing
            // test. It only fills the duration, mechanics and display-category spinners when it
            // matches.
            if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("ms2")) {

                ArrayAdapter<CharSequence> durationadap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2durationarry, android.R.layout.simple_spinner_item);
                durationadap.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                duration.setAdapter(durationadap);
                ArrayAdapter<CharSequence> promotionmdap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2mechanicsarray, android.R.layout.simple_spinner_item);
                promotionmdap.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                promotionm.setAdapter(promotionmdap);
                displayadap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2displayarray, android.R.layout.simple_spinner_item);

                ArrayAdapter<CharSequence> displaycatdap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2dcategoryarray, android.R.layout.simple_spinner_item);
                displaycatdap.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                displaycat.setAdapter(displaycatdap);
                brandadap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2brandarray, android.R.layout.simple_spinner_item);

            }
        }
        else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("ms2")){
            // The next two branches share the category and display lists of the first branch and
            // use the general brand list. Their nested block, when it matches, swaps in that key's
            // own duration, mechanics, display and brand lists.
            pcattxt.setText("Promotion category");
            pcatadap = ArrayAdapter.createFromResource(mContext,
                    R.array.gskpcategoryarry, android.R.layout.simple_spinner_item);
            displayadap = ArrayAdapter.createFromResource(mContext,
                    R.array.displayarray, android.R.layout.simple_spinner_item);
            brandadap = ArrayAdapter.createFromResource(mContext,
                    R.array.generalbrandarray, android.R.layout.simple_spinner_item);
            if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("ms2")) {

                ArrayAdapter<CharSequence> durationadap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2durationarry, android.R.layout.simple_spinner_item);
                durationadap.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                duration.setAdapter(durationadap);
                ArrayAdapter<CharSequence> promotionmdap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2mechanicsarray, android.R.layout.simple_spinner_item);
                promotionmdap.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                promotionm.setAdapter(promotionmdap);
                displayadap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2displayarray, android.R.layout.simple_spinner_item);

                ArrayAdapter<CharSequence> displaycatdap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2dcategoryarray, android.R.layout.simple_spinner_item);
                displaycatdap.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                displaycat.setAdapter(displaycatdap);
                brandadap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2brandarray, android.R.layout.simple_spinner_item);

            }
        }else if(mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("pernod2")){
            pcattxt.setText("Promotion category");
            pcatadap = ArrayAdapter.createFromResource(mContext,
                    R.array.gskpcategoryarry, android.R.layout.simple_spinner_item);
            displayadap = ArrayAdapter.createFromResource(mContext,
                    R.array.displayarray, android.R.layout.simple_spinner_item);
            brandadap = ArrayAdapter.createFromResource(mContext,
                    R.array.generalbrandarray, android.R.layout.simple_spinner_item);
            if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("ms2")) {

                ArrayAdapter<CharSequence> durationadap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2durationarry, android.R.layout.simple_spinner_item);
                durationadap.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                duration.setAdapter(durationadap);
                ArrayAdapter<CharSequence> promotionmdap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2mechanicsarray, android.R.layout.simple_spinner_item);
                promotionmdap.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                promotionm.setAdapter(promotionmdap);
                displayadap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2displayarray, android.R.layout.simple_spinner_item);

                ArrayAdapter<CharSequence> displaycatdap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2dcategoryarray, android.R.layout.simple_spinner_item);
                displaycatdap.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                displaycat.setAdapter(displaycatdap);
                brandadap = ArrayAdapter.createFromResource(mContext,
                        R.array.ms2brandarray, android.R.layout.simple_spinner_item);

            }
        } else if(mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("clorox")){
            // Only the brand list differs from the first branch here. The duration, mechanics and
            // display-category spinners get no adapter in this branch.
            pcattxt.setText("Promotion category");
            pcatadap = ArrayAdapter.createFromResource(mContext,
                    R.array.gskpcategoryarry, android.R.layout.simple_spinner_item);
            displayadap = ArrayAdapter.createFromResource(mContext,
                    R.array.displayarray, android.R.layout.simple_spinner_item);
            brandadap = ArrayAdapter.createFromResource(mContext,
                    R.array.cloroxbrandarraycam, android.R.layout.simple_spinner_item);
        }else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("fonterra")){

            // This branch hides the mechanics and display-category rows and relabels the category
            // row. It then makes the brand list depend on the category chosen.
            displayadap = ArrayAdapter.createFromResource(mContext,
                    R.array.fonterradisplayarray, android.R.layout.simple_spinner_item);
            pcattxt.setText("Category");
            promotionmv.setVisibility(View.GONE);
            displaycatv.setVisibility(View.GONE);

            pcatadap = ArrayAdapter.createFromResource(mContext,
                    R.array.fonterrapcategoryarry, android.R.layout.simple_spinner_item);

            brandadap = ArrayAdapter.createFromResource(mContext,
                    R.array.fonterrabrandarray, android.R.layout.simple_spinner_item);

            // On each category selection, swaps the brand spinner to that category's list. A
            // category not listed below leaves the current brand list in place.
            promotioncat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The comparisons use the displayed category text, so they must match the
                    // entries of the category array exactly, including case and spaces.
                    if(promotioncat.getSelectedItem().toString().equals("Butter")){
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.butterarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);

                    }else if(promotioncat.getSelectedItem().toString().equals("Cheese")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.cheesearray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("Concentrate")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.concentratearray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("FCMP")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.fcmparray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("AMP")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.amparray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("OTHER")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.otherarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("LFNF")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.lfnfarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("Maternal")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.maternalarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("Nutrient")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.nutrientarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("UHT Choco")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.uhtchocoarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("UHT FC")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.uhtfcarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("UHT High Cal")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.uhthighcalarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("UHT LF")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.uhtlfarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("UHT Skim")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.uhtskimarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }else if(promotioncat.getSelectedItem().toString().equals("Whipping Cream")) {
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.whippingcreamarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);
                    }
                    // editing: select the record's brand in the category's brand list
                    int savedBrand = mic == null ? -1 : ((ArrayAdapter<CharSequence>) brand.getAdapter()).getPosition(mic.getbrand());
                    // ArrayAdapter.getPosition returns -1 when the saved brand is absent from the
                    // new list, and in that case the spinner keeps its default selection.
                    if (savedBrand >= 0) {
                        brand.setSelection(savedBrand);
                    }
                }
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
        }else if(mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("friesland")){
            // Hides the mechanics, display-category, participation and premium rows, and fills
            // only the duration spinner among the extra spinners.
            promotionmv.setVisibility(View.GONE);
            displaycatv.setVisibility(View.GONE);
            participationv.setVisibility(View.GONE);
            premiumv.setVisibility(View.GONE);

            ArrayAdapter<CharSequence> durationadap = ArrayAdapter.createFromResource(mContext,
                    R.array.frieslanddurationarry, android.R.layout.simple_spinner_item);
            durationadap.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            duration.setAdapter(durationadap);
            // Reads the category spinner before any adapter has been attached to it in this
            // dialog.
            String chkp=promotioncat.getSelectedItem().toString();
            Log.i("bbb",chkp);
            pcattxt.setText(R.string.category);
            pcatadap = ArrayAdapter.createFromResource(mContext,
                    R.array.frieslandpcategoryarry, android.R.layout.simple_spinner_item);
            displayadap = ArrayAdapter.createFromResource(mContext,
                    R.array.displayarray, android.R.layout.simple_spinner_item);
            brandadap = ArrayAdapter.createFromResource(mContext,
                    R.array.frieslandbarray, android.R.layout.simple_spinner_item);

        }else if(mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("friso")){
            // Same layout as the previous branch, with this key's own duration, category, display
            // and brand arrays.
            promotionmv.setVisibility(View.GONE);
            displaycatv.setVisibility(View.GONE);
            participationv.setVisibility(View.GONE);
            premiumv.setVisibility(View.GONE);

            ArrayAdapter<CharSequence> durationadap = ArrayAdapter.createFromResource(mContext,
                    R.array.frisodurationarry, android.R.layout.simple_spinner_item);
            durationadap.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            duration.setAdapter(durationadap);
            String chkp=promotioncat.getSelectedItem().toString();
            Log.i("bbb",chkp);
            pcattxt.setText(R.string.category);
            pcatadap = ArrayAdapter.createFromResource(mContext,
                    R.array.frisopcategoryarry, android.R.layout.simple_spinner_item);
            displayadap = ArrayAdapter.createFromResource(mContext,
                    R.array.frisodisplayarray, android.R.layout.simple_spinner_item);
            brandadap = ArrayAdapter.createFromResource(mContext,
                    R.array.frisomibarray, android.R.layout.simple_spinner_item);

        }else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("rb")||
                mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("meadjohnson")||mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("abbott")) {
            // This branch covers three keys. It also hides the display row and starts the brand
            // spinner on the list that the "IMF" category uses.
            promotionmv.setVisibility(View.GONE);
            displaycatv.setVisibility(View.GONE);

            participationv.setVisibility(View.GONE);
            premiumv.setVisibility(View.GONE);
            displayv.setVisibility(View.GONE);
            String chkp=promotioncat.getSelectedItem().toString();
            Log.i("bbb",chkp);
            pcattxt.setText("Category");
            pcatadap = ArrayAdapter.createFromResource(mContext,
                    R.array.rbpcategoryarry, android.R.layout.simple_spinner_item);
            displayadap = ArrayAdapter.createFromResource(mContext,
                    R.array.displayarray, android.R.layout.simple_spinner_item);
            brandadap = ArrayAdapter.createFromResource(mContext,
                    R.array.imfarray, android.R.layout.simple_spinner_item);

            // Works like the category listener above. Each category name selects a brand array,
            // and on edit the record's brand is reselected when that list contains it.
            promotioncat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if(promotioncat.getSelectedItem().toString().equals("IMF")){
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.imfarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        brand.setAdapter(adap);

                    }else if(promotioncat.getSelectedItem().toString().equals("Laundry")){
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.laundryarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        brand.setAdapter(adap);

                    }else if(promotioncat.getSelectedItem().toString().equals("Bone & Joint")){
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.boneandJointarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        brand.setAdapter(adap);

                    }else if(promotioncat.getSelectedItem().toString().equals("Homecare")){
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.homecarearray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        brand.setAdapter(adap);

                    }else if(promotioncat.getSelectedItem().toString().equals("Footcare")){
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.footcarearray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        brand.setAdapter(adap);

                    }else if(promotioncat.getSelectedItem().toString().equals("Lozenges")){
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.lozengesarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        brand.setAdapter(adap);

                    }else if(promotioncat.getSelectedItem().toString().equals("PersonalCare")){
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.personalcarearray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        brand.setAdapter(adap);

                    }else if(promotioncat.getSelectedItem().toString().equals("Condom")){
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.condomarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        brand.setAdapter(adap);

                    }else if(promotioncat.getSelectedItem().toString().equals("Hairremover")){
                        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(mContext,
                                R.array.hairremoverarray, android.R.layout.simple_spinner_item);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        brand.setAdapter(adap);

                    }
                    // editing: select the record's brand in the category's brand list
                    int savedBrand = mic == null ? -1 : ((ArrayAdapter<CharSequence>) brand.getAdapter()).getPosition(mic.getbrand());
                    if (savedBrand >= 0) {
                        brand.setSelection(savedBrand);
                    }
                }
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

        }else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("darlie") || mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("danone") || mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("uniliver")){

            // This branch also covers three keys. It hides the category and brand rows and shows
            // the "others" row, so the saved record takes its brand and category from the spinner
            // defaults.
            promotionmv.setVisibility(View.GONE);
            displaycatv.setVisibility(View.GONE);
            durationv.setVisibility(View.GONE);
            displayv.setVisibility(View.GONE);
            categoryv.setVisibility(View.GONE);
            brandv.setVisibility(View.GONE);
            othersv.setVisibility(View.VISIBLE);
            // Enlarges the free-text fields to four lines and stacks their rows vertically, to
            // make room for longer text in this layout.
            details.setLines(4);
            participation.setLines(4);
            gift.setLines(4);
            participationv.setOrientation(LinearLayout.VERTICAL);
            colv.setOrientation(LinearLayout.VERTICAL);
            premiumv.setOrientation(LinearLayout.VERTICAL);
            colgatetxt.setText("Colgate:");
            oraltxt.setText("Oral - B:");
            sensodynetxt.setText("Sensodyne:");
            pcatadap = ArrayAdapter.createFromResource(mContext,
                    R.array.gskpcategoryarry, android.R.layout.simple_spinner_item);
            displayadap = ArrayAdapter.createFromResource(mContext,
                    R.array.displayarray, android.R.layout.simple_spinner_item);
            brandadap = ArrayAdapter.createFromResource(mContext,
                    R.array.swissebrandarray, android.R.layout.simple_spinner_item);
        }else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("loreal")){



            // Hides the mechanics and display-category rows, as the default branch does, but keeps
            // this key's own brand array.
            promotionmv.setVisibility(View.GONE);
            displaycatv.setVisibility(View.GONE);

            pcattxt.setText("Promotion category: ");
            pcatadap = ArrayAdapter.createFromResource(mContext,
                    R.array.gskpcategoryarry, android.R.layout.simple_spinner_item);
            displayadap = ArrayAdapter.createFromResource(mContext,
                    R.array.displayarray, android.R.layout.simple_spinner_item);
            brandadap = ArrayAdapter.createFromResource(mContext,
                    R.array.lorealbrandarray, android.R.layout.simple_spinner_item);
        }else{
            // Used for any key not matched above, including a missing one. It hides the mechanics
            // and display-category rows and uses the general category and brand lists.
            promotionmv.setVisibility(View.GONE);
            displaycatv.setVisibility(View.GONE);

            pcattxt.setText("Category");
            pcatadap = ArrayAdapter.createFromResource(mContext,
                    R.array.pcategoryarry, android.R.layout.simple_spinner_item);
            displayadap = ArrayAdapter.createFromResource(mContext,
                    R.array.displayarray, android.R.layout.simple_spinner_item);
            brandadap = ArrayAdapter.createFromResource(mContext,
                    R.array.generalbrandarray, android.R.layout.simple_spinner_item);
        }
        // The three adapters from the chain get the dropdown layout here, once, for every branch.
        displayadap.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item

        );
        pcatadap.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        brandadap.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );

        // Setting the category adapter after the branch listeners are attached lets those
        // listeners respond to the spinner's selection.
        promotioncat.setAdapter(pcatadap);
        display.setAdapter(displayadap);
        brand.setAdapter(brandadap);

        // Uses the same unpadded year-month-day shape as the date pickers, so a default start date
        // and a picked one look alike.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d");
        String currentDateandTime1 = sdf1.format(new Date());

        data.setLastUpdateTime(dateFormat.format(date));

        // Create path: the new record keeps the generated code, and the start date defaults to
        // today.
        if (mic==null){


            startdatetxt.setText(currentDateandTime1);

            // A final alias so that the click listeners below can capture the new record.
            final MICheckData newData = data;

            // Hands the camera image and the record to the host's capture flow, which is expected
            // to answer through photoDidCapture.
            capimg.setOnClickListener(new View.OnClickListener() {


                @Override

                public void onClick(View v) {

                    if(mCapturePictureListener != null) {
                        mCapturePictureListener.onRequestToCapturePicture(capimg, newData);
                    }
                }
            });

            // Records which record and image the gallery result belongs to in the static fields,
            // before the picker starts.
            galleryimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoCheckData = newData;
                    photoImageView = galleryimg;
                    openGallery();
                }
            });
        } else {
            // Edit path: data now points at the existing record, so saving changes that object
            // instead of a new one.
            data=mic;

            startdatetxt.setText(mic.getStartDate());
            enddatetxt.setText(mic.getEndDate());

            details.setText(mic.getdetails());
            participation.setText(mic.getparicipation());

            gift.setText(mic.getpremium());

            otheresedittxt.setText(mic.getothers());

            capimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mCapturePictureListener != null) {
                        mCapturePictureListener.onRequestToCapturePicture(capimg, mic);
                    }
                }
            });

            galleryimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoCheckData = mic;
                    photoImageView = galleryimg;
                    openGallery();
                }
            });

            // Each saved spinner value below is restored by finding its text in the spinner's
            // adapter and selecting that position.
            String compareValue = mic.getduration();

            // Reuses the duration adapter attached in the branch chain and reattaches it with the
            // dropdown layout before the lookup.
            ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) duration.getAdapter();
            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item
            );
            duration.setAdapter(adapter);
            if (compareValue != null){
                int spinnerPosition = adapter.getPosition(compareValue);
               duration.setSelection(spinnerPosition);

            }

            // Builds a fresh category adapter from its own key checks. This list includes a key
            // that the chain above does not, and anything else falls back to the general category
            // array.
            compareValue = mic.getpcategory();

            ArrayAdapter<CharSequence> adapter1;
            if(mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("clorox")||
                    mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("gsk")||
                    mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("ms2")||
                    mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("pernod2")){
                adapter1 = ArrayAdapter.createFromResource(this.mContext,
                        R.array.gskpcategoryarry, android.R.layout.simple_spinner_item);
            } else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("fonterra")){
                adapter1 = ArrayAdapter.createFromResource(this.mContext,
                        R.array.fonterrapcategoryarry, android.R.layout.simple_spinner_item);

            } else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("swisse")){
                adapter1 = ArrayAdapter.createFromResource(this.mContext,
                        R.array.swissepcategoryarry, android.R.layout.simple_spinner_item);
            }else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("unilever")){
                adapter1 = ArrayAdapter.createFromResource(this.mContext,
                        R.array.gskpcategoryarry, android.R.layout.simple_spinner_item);
            }else if(mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("friesland")) {
                adapter1 = ArrayAdapter.createFromResource(this.mContext,
                        R.array.frieslandpcategoryarry, android.R.layout.simple_spinner_item);
            }else if(mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("friso")) {
                adapter1 = ArrayAdapter.createFromResource(this.mContext,
                        R.array.frisopcategoryarry, android.R.layout.simple_spinner_item);
            }else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("rb")||
                    mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("meadjohnson")||mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("abbott")) {
                adapter1 = ArrayAdapter.createFromResource(this.mContext,
                        R.array.rbpcategoryarry, android.R.layout.simple_spinner_item);
            } else {
                adapter1 = ArrayAdapter.createFromResource(this.mContext,
                        R.array.pcategoryarry, android.R.layout.simple_spinner_item);
            }
            adapter1.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item
            );
            // Replacing the category adapter makes the spinner report a selection again, which
            // lets a category listener, where one is attached, swap the brand list.
            promotioncat.setAdapter(adapter1);
            if (compareValue != null){
                int spinnerPosition = adapter1.getPosition(compareValue);
                promotioncat.setSelection(spinnerPosition);

            }

            // The display value is looked up in the display adapter chosen by the branch chain.
            compareValue = mic.getinstoredisplay();

            if (compareValue != null){
                int spinnerPosition = displayadap.getPosition(compareValue);
                display.setSelection(spinnerPosition);

            }

            // The mechanics value is restored through the adapter that the branch chain attached
            // to promotionm.
            compareValue = mic.getpromotionmechanics();

            adapter = (ArrayAdapter<CharSequence>) promotionm.getAdapter();
            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item
            );
           promotionm.setAdapter(adapter);
            if (compareValue != null){
                int spinnerPosition = adapter.getPosition(compareValue);
                promotionm.setSelection(spinnerPosition);

            }

            // Selects the saved category a second time, with the same adapter and value as above.
            compareValue = mic.getpcategory();

            if (compareValue != null){
                int spinnerPosition = adapter1.getPosition(compareValue);
                promotioncat.setSelection(spinnerPosition);

            }

            // The display-category value is restored through the adapter attached to displaycat in
            // the branch chain.
            compareValue = mic.getdcategory();

            adapter = (ArrayAdapter<CharSequence>) displaycat.getAdapter();
            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item
            );
           displaycat.setAdapter(adapter);
            if (compareValue != null){
                int spinnerPosition = adapter.getPosition(compareValue);
               displaycat.setSelection(spinnerPosition);

            }

            // Looks the saved brand up in the branch's initial brand list. Where a category
            // listener swaps lists, that listener also reselects the brand.
            compareValue = mic.getbrand();

            if (compareValue != null){
                int spinnerPosition = brandadap.getPosition(compareValue);
                brand.setSelection(spinnerPosition);

            }

        }

        // Points to the new record on create and to mic on edit, so the save handler writes to the
        // right object in both cases.
        final MICheckData mcd=data;





        // Copies every field into the record, re-stamps the update time, store and user, queues
        // the record, schedules the upload and closes the dialog.
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each spinner is read through its current selection, and text fields are read as
                // strings. Values from hidden rows are saved as well.
                mcd.setbrand(brand.getSelectedItem().toString());
                mcd.setduration(duration.getSelectedItem().toString());
                mcd.setdcategory(displaycat.getSelectedItem().toString());
                mcd.setdetails(details.getText().toString());
                mcd.setStartDate(startdatetxt.getText().toString());
                mcd.setEndDate(enddatetxt.getText().toString());
                mcd.setpcategory(promotioncat.getSelectedItem().toString());
                mcd.setpremium(gift.getText().toString());
                mcd.setpromotionmechanics(promotionm.getSelectedItem().toString());
                mcd.setinstoredisplay(display.getSelectedItem().toString());
                mcd.setparicipation(participation.getText().toString());
                mcd.setothers(otheresedittxt.getText().toString());

                // On edit, mcd already is mic, so reassigning its code keeps the code the record
                // was first saved with.
                if (mic ==null) {
                    Log.i("micchk","not??");
                }else {
                    mcd.setmicode(mic.getmicode());
                    Log.i("micchk","nukl");
                }

                Log.i("micchk",mcd.getmicode()+"??");
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = new Date();

                mcd.setLastUpdateTime(dateFormat.format(date));

                // Store, channel and user are taken again at save time, so they follow the current
                // selection rather than the one at dialog creation.
                StoreListData store = AppManager.getInstance(mContext)
                        .getSelectedStore();
                int userId = AppManager.getInstance(mContext).getUserId();
                String channelCode = store.getChannelCode();
                String storeCode = store.getStoreCode();
                mcd.setchannel(channelCode);
                mcd.setStore(storeCode);
                mcd.setUserId(userId);

                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
                sdf.format(new Date());


                // The record is queued before the delayed submit is posted. A save within the
                // one-second window is caught by whichever submit runs first.
                mPendingDataQueue.add(mcd);

                // Submit the queued data after a one second delay
                mPendingQueueHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The inner post sends the work back through the same handler's queue
                        // after the delay. It then submits the queue and hides the HUD keyed
                        // "finish_all".
                        mPendingQueueHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                submitQueueDatas();
                                AppManager.hideProgressHud("finish_all");
                            }
                        });
                    }
                }, 1000);

                // The dialog closes at once. The upload happens about a second later on the
                // handler.
                dialog.dismiss();
            }
        });

        // These listeners replace the identical ones set earlier on the same views, so these are
        // the ones that run.
        starttxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerFragment date = new DatePickerFragment();
                /**
                 * Set Up Current Date Into dialog
                 */
                Calendar calender = Calendar.getInstance();
                Bundle args = new Bundle();
                args.putInt("year", calender.get(Calendar.YEAR));
                args.putInt("month", calender.get(Calendar.MONTH));
                args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
                date.setArguments(args);
                /**
                 * Set Call back to capture selected date
                 */
                date.setCallBack(ondate);
                date.show(getChildFragmentManager(), "Date Picker");


            }
        });
        endtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerFragment date = new DatePickerFragment();
                /**
                 * Set Up Current Date Into dialog
                 */
                Calendar calender = Calendar.getInstance();
                Bundle args = new Bundle();
                args.putInt("year", calender.get(Calendar.YEAR));
                args.putInt("month", calender.get(Calendar.MONTH));
                args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
                date.setArguments(args);
                /**
                 * Set Call back to capture selected date
                 */
                date.setCallBack(ondateend);
                date.show(getChildFragmentManager(), "Date Picker");


            }
        });
        // Keeps the soft keyboard hidden when the dialog first shows, even though the form opens
        // with text fields.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );
        dialog.show();


    }

    /**
     * Wraps a DatePickerDialog in a DialogFragment. The caller sets the date through arguments and
     * the result listener through setCallBack before showing it.
     */
    public static class DatePickerFragment extends DialogFragment {

        /**
         * Passed to DatePickerDialog as its date-set callback. It is only assigned through
         * setCallBack.
         */
        DatePickerDialog.OnDateSetListener ondateSet;

        /**
         * Copied from the arguments bundle in setArguments. month follows Calendar's zero-based
         * numbering.
         */
        private int year, month, day;

        public DatePickerFragment() {

        }

        public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
            ondateSet = ondate;
        }

        /**
         * Overridden to copy the starting year, month and day into fields at the moment the
         * arguments are set, for onCreateDialog to read.
         */
        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
            year = args.getInt("year");
            month = args.getInt("month");
            day = args.getInt("day");
        }

        /**
         * Builds the picker from the fields and the callback held by this instance.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), ondateSet, year, month,
                    day);
        }

    }
    /**
     * Called by the host after a camera capture with the raw bytes, the record and the image to
     * preview. It saves the photo, shows a scaled preview and uploads it under the record's code.
     */
    public void photoDidCapture(final byte[] data, final MICheckData mi, final ImageView view) {
        Log.d(DEBUG_TAG, "photoDidCapture");
        // Null bytes end the call before any background work or HUD handling.
        if (data == null) {
            return;
        }


        // Save photo to local storage
        new AsyncTask<Void, Void, Bitmap>(){

            String photoName = null;

            @Override
            protected Bitmap doInBackground(Void... params) {


                // prepareBitmap turns the raw capture bytes into the bitmap that is saved. A null
                // view returns before anything is written.
                Bitmap bitmap = AppManager.getInstance(mContext).prepareBitmap(data);
                if(view==null){
                    return null;
                }
                photoName = AppManager.getPhotoNameWithTaskData(mContext, mi);
                String savePath = AppManager.getPhotoLocalPath(mContext, photoName);
                // save image and a copy for upload
                AppManager.saveImageToPath(bitmap, savePath);
                AppManager.saveImageToExternal(mContext, bitmap, "photos",
                        photoName, null);
                // scale down image for preview
                return AppManager.getScaledImageFromInternal(savePath);
            }



            // Runs on the UI thread. A null preview skips the upload but still hides the HUD
            // below.
            protected void onPostExecute(Bitmap previewImage) {
                if (previewImage != null) {
                    if (view != null) {
                        view.setImageBitmap(previewImage);
                    }
                    // brand is the spinner from the last dialog shown, so the photo is tagged with
                    // that dialog's current selection, passed as both the third and fourth upload
                    // arguments.
                    Log.i("testmi",brand.toString());
                    String photoSavedPath = AppManager.getPhotoLocalPath(mContext, photoName);
                    // The save path is the new photo added; so ready to upoad
                    AppManager am = AppManager.getInstance(mContext);
                    am.saveAndUploadPhoto(mContext, photoSavedPath,
                            mi.getmicode(),
                            brand.getSelectedItem().toString(), brand.getSelectedItem().toString(), "");
                }

                // Hides the HUD keyed "task_activity", the same key used by the gallery path.
                AppManager.hideProgressHud("task_activity");
            }
        }.execute();
    }
    /**
     * Swaps in the new list reference and notifies the adapter, which reads mmiarray for its count
     * and its rows.
     */
    private void updatemilist(ArrayList<MICheckData> miChecks) {
        mmiarray=miChecks;

        Log.i("dsjakdjkaskdsa",mmiarray.size()+"s");
        mMICheckListAdapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the host to start a camera capture for a record. The button image is passed
     * so the result can be shown in it later.
     */
    public static interface CellCapturePictureListener {
        void onRequestToCapturePicture(ImageView cellCapturePhotoBtn, MICheckData micheckdata);
    }

    /**
     * An inner class so that it can read the enclosing fragment's mmiarray. Row positions and ids
     * are indexes into that list.
     */
    public class MICheckListAdapter extends BaseAdapter {

        private Context mContext;

        public MICheckListAdapter(Context context) {
            this.mContext = context;

        }
        /*
         *  Public APIs
         */
        public void updateDataSet(ArrayList<MICheckData> miChecks) {

        }

        /**
         * Positions map straight to mmiarray indexes, and the id is simply the position.
         */
        @Override
        public MICheckData getItem(int position) {
            return mmiarray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mmiarray.size();
        }

        /**
         * Each row is a MICheckCellView filled from its record. A recycled view is reused only
         * after being cast, so every row in this list must be of that type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MICheckCellView cellView;

            // Reuses a recycled cell and refills it through parseData, so each cell must overwrite
            // everything it showed before.
            if (convertView != null) {
                cellView = (MICheckCellView) convertView;

            } else {
                cellView = new MICheckCellView(mContext);
            }

            MICheckData miCheck = mmiarray.get(position);
            cellView.parseData(miCheck);

            return cellView;
        }

    }
}
