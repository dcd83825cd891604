/*
 * A five-step wizard in one activity: pick images on the device, review and delete some, upload
 * them with a progress bar, drag the uploaded ones into order, then name and save the lesson.
 * move(step) shows exactly one of five wrapper layouts and sets which nav bar buttons show.
 * selectedImages feeds the selection grid and the image upload task; uploadedImages collects the
 * models that task reports as done and feeds the reorder grid and the lesson save task. The
 * activity is itself the listener for upload progress, per-image completion, save status and the
 * save result. A successful save hands the lesson link back to the caller and finishes.
 */
package com.lormerex.android.modules._360lesson;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lormerex.android.eemobileplayer.CommonHelper;
import com.lormerex.android.modules._360lesson.data.JsonUploadComplete;
import com.lormerex.android.modules._360lesson.data.UploadComplete;
import com.lormerex.android.modules._360lesson.data.UploadProgress;
import com.lormerex.android.modules._360lesson.data._360ImageModel;
import com.lormerex.android.modules._360lesson.data._360ImagesAdapter;
import com.lormerex.android.modules._360lesson.data._360ImagesReorderAdapter;
import com.lormerex.android.modules._360lesson.services._360ImagesUploadTask;
import com.lormerex.android.modules._360lesson.services._360LessonJsonUploadTask;
import com.lormerex.android.modules._360lesson.supports.DragGridView;
import com.lormerex.android.modules._360lesson.supports.Utils;
import com.lormerex.android.modules.navbar.NavBar;
import com.lormerex.android.utils.Fonts;
import com.lormerex.android.utils.Functions;
import com.lormerex.creatoravr.R;
import com.lormerex.flavor.ConstantCommons;

import java.util.ArrayList;
import java.util.Collections;

public class Create360LessonActivity extends AppCompatActivity implements UploadProgress, UploadComplete, JsonUploadComplete {

  private NavBar navBar;
  private ImageButton btnRight, btnLeft;
  private RelativeLayout selectImagesWrapper, uploadImagesWrapper, reorderImagesWrapper, lessonDetailsWrapper, uploadingImagesWrapper;
  private GridView selectedImageList;
  private DragGridView uploadedImageList;
  private TextView lblSelectImages, lblReorderText, lblLessonTitle, lblLessonSaving, lblUploading, lblUploadingCount;
  private Button btnSelectImages, btnDeleteImages, btnUploadImages, btnUploadFinishNext, btnReorderNext, btnSaveLesson;
  private ProgressBar progressBar;
  private EditText txtLessonTitle;

  /**
   * Request code for the picker, matched in onActivityResult so that only this picker's result is
   * read.
   */
  private static int PICK_IMAGE_MULTIPLE = 10003;
  /**
   * Images picked so far, in pick order; its size is the N in every "n/N" upload counter and the
   * count that marks the upload as complete.
   */
  private ArrayList<_360ImageModel> selectedImages = new ArrayList<>();
  /**
   * Grid entries the user has tapped to mark for deletion; always a subset of selectedImages.
   */
  private ArrayList<_360ImageModel> selectedImagesToDelete = new ArrayList<>();
  /**
   * Models the upload task reported as done; their order here, changed by dragging, is the order
   * passed to the save task.
   */
  private ArrayList<_360ImageModel> uploadedImages = new ArrayList<>();
  private _360ImagesAdapter _360Adapter;
  private _360ImagesReorderAdapter _360ReorderAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create360lesson);

    // permitAll lifts every StrictMode thread check, so disk or network work on the main thread is
    // not flagged.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);

    navBar = findViewById(R.id.navBar);
    btnRight = navBar.findViewById(R.id.btnRight);
    btnLeft = navBar.findViewById(R.id.btnLeft);

    // Picks more images to add to the current selection; this button is shown only on step 2.
    btnRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openFilePicker();
      }
    });
    // Back returns RESULT_OK with an empty intent, so the caller gets no "link" extra.
    btnLeft.setOnClickListener(v -> {
      setResult(RESULT_OK, new Intent());
      finish();
    });

    selectImagesWrapper = findViewById(R.id.selectImagesWrapper);
    lblSelectImages = findViewById(R.id.lblSelectImages);
    lblSelectImages.setTypeface(Functions.Base.font(this, Fonts.Bold));
    btnSelectImages = findViewById(R.id.btnSelectImages);
    btnSelectImages.setTypeface(Functions.Base.font(this, Fonts.SemiBold));
    btnSelectImages.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openFilePicker();
      }
    });
    lblSelectImages.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_select_text));
    btnSelectImages.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_select_btn));


    uploadImagesWrapper = findViewById(R.id.uploadImagesWrapper);
    selectedImageList = findViewById(R.id.selectedImageList);
    _360Adapter = new _360ImagesAdapter(this, selectedImages);
    selectedImageList.setAdapter(_360Adapter);
    // Each tap toggles the image in or out of the delete list and swaps its highlight;
    // btnDeleteImages is assigned further down, but this runs only on a tap, after onCreate has
    // set it.
    selectedImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        _360ImageModel selectedModel = selectedImages.get(position);
        ImageView icon = view.findViewById(R.id.icon);

        if (!selectedImagesToDelete.contains(selectedModel)) {
          selectedImagesToDelete.add(selectedModel);
          view.setBackground(getResources().getDrawable(R.color.main_button, null));
          icon.setVisibility(View.VISIBLE);
        } else {
          selectedImagesToDelete.remove(selectedModel);
          view.setBackground(getResources().getDrawable(R.color.base_buttonBackground, null));
          icon.setVisibility(View.INVISIBLE);
        }



        // The delete button shows while at least one image is marked.
        if (selectedImagesToDelete.size() > 0) {
          btnDeleteImages.setVisibility(View.VISIBLE);
        } else {
          btnDeleteImages.setVisibility(View.INVISIBLE);
        }
      }
    });
    btnDeleteImages = findViewById(R.id.btnDeleteImages);
    btnDeleteImages.setTypeface(Functions.Base.font(this, Fonts.SemiBold));
    btnDeleteImages.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int selectedImageCount = selectedImagesToDelete.size();

        if (selectedImageCount > 0) {
          // Removes each marked model from the selection; contains and remove match by equals.
          for (int i = 0; i < selectedImageCount; i++) {
            _360ImageModel selected = selectedImagesToDelete.get(i);
            selectedImages.remove(selected);
          }

          //Reset the 'selected images to delete' list
          selectedImagesToDelete.removeAll(selectedImagesToDelete);
        }

        //Update the images list view
        _360Adapter.notifyDataSetChanged();

        // When every image has been deleted the wizard goes back to the first step.
        if (selectedImages.size() == 0) {
          btnDeleteImages.setVisibility(View.INVISIBLE);
          move(1);
        }
      }
    });
    btnUploadImages = findViewById(R.id.btnUploadImages);
    btnUploadImages.setTypeface(Functions.Base.font(this, Fonts.SemiBold));
    btnUploadImages.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // move(3) runs first, so the counter reads "1/N" and Next is hidden before the task
        // starts; the activity is passed as context and again as both listeners.
        if (selectedImages.size() > 0) {
          move(3);
          new _360ImagesUploadTask().execute(Create360LessonActivity.this, selectedImages, Create360LessonActivity.this, Create360LessonActivity.this);
        }
      }
    });
    btnDeleteImages.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_delete_btn));
    btnUploadImages.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_upload_btn));


    uploadingImagesWrapper = findViewById(R.id.uploadingImagesWrapper);
    progressBar = findViewById(R.id.progressBar);
    lblUploading = findViewById(R.id.lblUploading);
    lblUploading.setTypeface(Functions.Base.font(this, Fonts.Bold));
    lblUploadingCount = findViewById(R.id.lblUploadingCount);
    lblUploadingCount.setTypeface(Functions.Base.font(this, Fonts.SemiBold));
    btnUploadFinishNext = findViewById(R.id.btnUploadFinishNext);
    btnUploadFinishNext.setTypeface(Functions.Base.font(this, Fonts.SemiBold));
    btnUploadFinishNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Next goes on only if at least one image uploaded; the reorder adapter is reset with
        // uploadedImages so it shows the current uploads.
        if (uploadedImages.size() > 0) {
          move(4);
          _360ReorderAdapter.reset(uploadedImages);
          _360ReorderAdapter.notifyDataSetChanged();
        }
      }
    });
    lblUploading.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_uploading));
    // Placeholder only; move(3) replaces this text with the "1/N" counter.
    lblUploadingCount.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_uploading));
    btnUploadFinishNext.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_next_btn));


    reorderImagesWrapper = findViewById(R.id.reorderImagesWrapper);
    uploadedImageList = findViewById(R.id.uploadedImageList);
    _360ReorderAdapter = new _360ImagesReorderAdapter(this, uploadedImages);
    uploadedImageList.setAdapter(_360ReorderAdapter);
    // Moves the dragged item from index from to index to by adjacent swaps, shifting the items
    // between by one. Example: [A,B,C,D], from 0 to 2: swap 0,1 gives [B,A,C,D], swap 1,2 gives
    // [B,C,A,D], then index 2 is set to A. With from equal to to the list stays as it is.
    uploadedImageList.setOnChangeListener(new DragGridView.OnChangeListener() {
      @Override
      public void onChange(int from, int to) {
        _360ImageModel temp = uploadedImages.get(from);
        if(from<to){
          for(int i=from; i<to; i++){
            Collections.swap(uploadedImages, i, i+1);
          }
        }else if(from>to){
          for(int i=from; i>to; i--){
            Collections.swap(uploadedImages, i, i-1);
          }
        }
        uploadedImages.set(to, temp);
        _360ReorderAdapter.notifyDataSetChanged();
      }
    });
    lblReorderText = findViewById(R.id.lblReorderText);
    lblReorderText.setTypeface(Functions.Base.font(this, Fonts.SemiBold));
    btnReorderNext = findViewById(R.id.btnReorderNext);
    btnReorderNext.setTypeface(Functions.Base.font(this, Fonts.SemiBold));
    btnReorderNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Leads to the title step.
        move(5);
      }
    });
    lblReorderText.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_reorder_text));
    btnReorderNext.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_next_btn));


    lessonDetailsWrapper = findViewById(R.id.lessonDetailsWrapper);
    lblLessonTitle = findViewById(R.id.lblLessonTitle);
    lblLessonTitle.setTypeface(Functions.Base.font(this, Fonts.Bold));
    txtLessonTitle = findViewById(R.id.txtLessonTitle);
    txtLessonTitle.setTypeface(Functions.Base.font(this, Fonts.Bold));
    lblLessonSaving = findViewById(R.id.lblLessonSaving);
    lblLessonSaving.setTypeface(Functions.Base.font(this, Fonts.Bold));
    btnSaveLesson = findViewById(R.id.btnSaveLesson);
    btnSaveLesson.setTypeface(Functions.Base.font(this, Fonts.SemiBold));
    btnSaveLesson.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Saving needs at least one uploaded image and a non-empty title. The button is disabled
        // so no second save starts; the failure callback turns it back on.
        String lessonTitle = txtLessonTitle.getText().toString();
        if (uploadedImages.size() > 0) {
          if (lessonTitle.isEmpty()) {
            CommonHelper.makeToast(Create360LessonActivity.this, R.string._360lesson_creator_lesson_title_missing);
          } else {
            lblLessonSaving.setVisibility(View.VISIBLE);
            btnSaveLesson.setEnabled(false);
            new _360LessonJsonUploadTask().execute(Create360LessonActivity.this, uploadedImages, lessonTitle, Create360LessonActivity.this);
          }
        }
      }
    });
    lblLessonTitle.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_lesson_title));
    lblLessonSaving.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_status_1));
    btnSaveLesson.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_create_btn));


    // The wizard always opens on the image selection step.
    move(1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    try {
      if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == RESULT_OK && null != data) {
        String selectedImagePath;
        //check if multiple images are selected
        if (data.getClipData() != null) {
          //Multiple images selected
          int _count = data.getClipData().getItemCount();
          //Create and add the models
          for (int i = 0; i < _count; i++) {
            //Get the selection of the selected image
            Uri tempUri = data.getClipData().getItemAt(i).getUri();
            //Get the path of the selected image
            selectedImagePath = Utils.getPath(this, tempUri);
            _360ImageModel _360Model = new _360ImageModel();
            _360Model.path = selectedImagePath;
            _360Model.thumbnailPath = Utils.createThumbnail(300, 200, selectedImagePath);
            selectedImages.add(_360Model);
          }
        } else if (data.getData() != null) {
          //Single image selected
          //Get the selection of the selected image
          Uri _uri = data.getData();
          //Get the path of the selected image
          selectedImagePath = Utils.getPath(this, _uri);
          _360ImageModel _360Model = new _360ImageModel();
          _360Model.path = selectedImagePath;
          _360Model.thumbnailPath = Utils.createThumbnail(300, 200, selectedImagePath);
          selectedImages.add(_360Model);
        }

        // Shows the review step even if it is already showing, and refreshes the grid with the new
        // models.
        if (selectedImages.size() > 0) {
          move(2);
          _360Adapter.notifyDataSetChanged();
        }
      }
    } catch (Exception ex) {
      Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Switches to wizard step 1 to 5; any other value changes nothing.
   */
  private void move(int move) {
    if (move == 1) {
      selectImagesWrapper.setVisibility(View.VISIBLE);
      uploadImagesWrapper.setVisibility(View.GONE);
      uploadingImagesWrapper.setVisibility(View.GONE);
      reorderImagesWrapper.setVisibility(View.GONE);
      lessonDetailsWrapper.setVisibility(View.GONE);

      // The add-more picker button appears only on step 2. Back is available only on steps 1 and
      // 2 and after a failed upload, so it cannot interrupt an upload or later step.
      btnRight.setVisibility(View.GONE);
      btnLeft.setVisibility(View.VISIBLE);
    } else if (move == 2) {
      selectImagesWrapper.setVisibility(View.GONE);
      uploadImagesWrapper.setVisibility(View.VISIBLE);
      uploadingImagesWrapper.setVisibility(View.GONE);
      reorderImagesWrapper.setVisibility(View.GONE);
      lessonDetailsWrapper.setVisibility(View.GONE);

      btnRight.setVisibility(View.VISIBLE);
      btnLeft.setVisibility(View.VISIBLE);
    } else if (move == 3) {
      selectImagesWrapper.setVisibility(View.GONE);
      uploadImagesWrapper.setVisibility(View.GONE);
      uploadingImagesWrapper.setVisibility(View.VISIBLE);
      reorderImagesWrapper.setVisibility(View.GONE);
      lessonDetailsWrapper.setVisibility(View.GONE);

      btnRight.setVisibility(View.GONE);
      btnLeft.setVisibility(View.GONE);
      //Update button visibility and text
      btnUploadFinishNext.setVisibility(View.GONE);
      // The counter starts at image 1, e.g. "1/4" for four selected images, until the task reports
      // its own count.
      lblUploadingCount.setText(CommonHelper.getStringByResource(this, R.string._360lesson_creator_uploading_count) + "1/" + selectedImages.size());
    } else if (move == 4) {
      selectImagesWrapper.setVisibility(View.GONE);
      uploadImagesWrapper.setVisibility(View.GONE);
      uploadingImagesWrapper.setVisibility(View.GONE);
      reorderImagesWrapper.setVisibility(View.VISIBLE);
      lessonDetailsWrapper.setVisibility(View.GONE);

      btnRight.setVisibility(View.GONE);
      btnLeft.setVisibility(View.GONE);
    } else if (move == 5) {
      selectImagesWrapper.setVisibility(View.GONE);
      uploadImagesWrapper.setVisibility(View.GONE);
      uploadingImagesWrapper.setVisibility(View.GONE);
      reorderImagesWrapper.setVisibility(View.GONE);
      lessonDetailsWrapper.setVisibility(View.VISIBLE);

      btnRight.setVisibility(View.GONE);
      btnLeft.setVisibility(View.GONE);
    }
  }

  /**
   * Asks for images through ACTION_GET_CONTENT with multiple selection allowed, wrapped in a
   * chooser; the result comes back to onActivityResult under PICK_IMAGE_MULTIPLE.
   */
  private void openFilePicker() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(Intent.createChooser(intent, CommonHelper.getStringByResource(this, R.string._360lesson_creator_select_text)), PICK_IMAGE_MULTIPLE);
  }

  @Override
  public void onComplete(boolean isFail, _360ImageModel model, final int count) {
    if (!isFail) {
      if (!uploadedImages.contains(model)) {
        uploadedImages.add(model);

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (count == selectedImages.size()) {
              lblUploadingCount.setText(CommonHelper.getStringByResource(Create360LessonActivity.this, R.string._360lesson_creator_upload_completed));
              btnUploadFinishNext.setVisibility(View.VISIBLE);
            }
          }
        });
      }
    } else {
      // A failure ends the upload chain: Next goes on with the images uploaded so far, Back leaves.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          btnUploadFinishNext.setVisibility(View.VISIBLE);
          btnLeft.setVisibility(View.VISIBLE);
        }
      });
    }
  }

  @Override
  public void onProgress(final double value) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        progressBar.setProgress((int) value, true);
      }
    });
  }

  /**
   * Lesson save callback: the lesson link is the base URL, a fixed path and the returned id. A
   * failed save returns nothing and leaves the title step to try again.
   */
  @Override
  public void onComplete(boolean isFail, int lessonId, String url) {
    if (isFail) {
      lblLessonSaving.setVisibility(View.INVISIBLE);
      btnSaveLesson.setEnabled(true);
      return;
    }
    // Example: lessonId 57 gives the base URL followed by "cavrnui/Lesson/Index/0/0/57"; the url
    // argument is only logged.
    String lessonURL = ConstantCommons.getBASE_URL() + "cavrnui/Lesson/Index/0/0/" + lessonId;
    Log.e("360Test", url);
    Intent resultIntent = new Intent();
    resultIntent.putExtra("link", lessonURL);
    // The result code comes from Functions rather than RESULT_OK, and the caller reads the link
    // from the "link" extra.
    setResult(Functions.Base.get_360LessonCreateRequestCode(), resultIntent);
    finish();
  }

  @Override
  public void uploadOriginalStarted(final int count) {
    lblUploadingCount.setText(CommonHelper.getStringByResource(Create360LessonActivity.this, R.string._360lesson_creator_uploading_count) + count + "/" + selectedImages.size());
  }

  @Override
  public void uploadThumbnailStarted(final int count) {
    lblUploadingCount.setText(CommonHelper.getStringByResource(Create360LessonActivity.this, R.string._360lesson_creator_processing_count) + count + "/" + selectedImages.size());
  }

  @Override
  public void onStatus(final int text) {
    lblLessonSaving.setText(CommonHelper.getStringByResource(Create360LessonActivity.this, text));
  }
}
