/*
 * Entry screen where the user picks a photo from the camera or the gallery, then opens
 * MainActivity with it. A click records its source in cameraClick and checks the storage
 * permission, then either asks for it or starts the capture or picker intent; after a grant,
 * onRequestPermissionsResult replays the same click. For the camera, a target file is created
 * first and its path is kept in mCurrentPhotoPath. onActivityResult then forwards that path, or
 * the picked content URI, to MainActivity under different extra keys.
 */
package com.calviro.photofunnybaby;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calviro.photofunnybaby.utils.ConsentAd;
import com.calviro.photofunnybaby.utils.FileUtil;
import com.calviro.photofunnybaby.utils.InterstitialManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell camera,
     * gallery and permission replies apart.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 2;
    /**
     * Set by createFile before the camera starts, kept in the saved state and read back in
     * onActivityResult. The camera writes to this file through EXTRA_OUTPUT, so the returned
     * intent is not used for the image.
     */
    private String mCurrentPhotoPath = null;
    /**
     * True for a camera click and false for a gallery click; read after the permission dialog to
     * replay the right action.
     */
    private boolean cameraClick;
    static final int REQUEST_IMAGE_GALLERY = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Restores the capture path after recreation, so a camera result that arrives afterwards
        // still knows which file was written.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");

        initView();

        initAds();
        
    }

    private void initAds() {
        ConsentAd consentAd = new ConsentAd();
        consentAd.init(this);
        // The interstitial is created only when ads are enabled; ConsentAd is initialized either
        // way.
        if (MyApplication.getInstance().getShowAds()) InterstitialManager.getInstance().createInterstitial(this);
    }

    private void initView() {
        TextView privacyPolicyLink = findViewById(R.id.privacyPolicyLink);
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView openCamera = findViewById(R.id.openCamera);
        openCamera.setOnClickListener(this);

        ImageView openGallery = findViewById(R.id.openGallery);
        openGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openCamera:
                onImageFromCameraClick();
                break;
            case R.id.openGallery:
                onImageFromGalleryClick();
                break;

        }
    }

    public void createImageFile() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle image capture; in that case nothing
        // starts and no file is created.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File file = createFile();
            if (file == null) {
                Toast.makeText(this, "file is null", Toast.LENGTH_LONG).show();
            }
            if (file != null) {
                // The camera app gets a content URI rather than a file path, and the authority
                // must match the FileProvider declared for this package.
                Uri uri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileprovider",
                        file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    public void onImageFromGalleryClick() {
        cameraClick = false;
        // Below Jelly Bean the runtime request is skipped and the picker opens at once; otherwise,
        // without the permission, the picker waits for the user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
        }
    }

    private void onImageFromCameraClick() {
        cameraClick = true;
        //Storage permission check
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Same flow as the gallery: request the permission on Jelly Bean and later, or go
            // straight to file creation on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            } else createImageFile();
        } else {
            createImageFile();
        }
    }



    private File createFile() {
        // The name has the form JPEG_<timestamp>_.jpg with one-second resolution, so two captures
        // in the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_" + ".jpg";

        String path;
        // Uses the public Pictures directory when external storage is available, and the app's
        // private files directory otherwise.
        if (FileUtil.isSDAvailable()) {
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath();
        } else {
            path = getFilesDir().getPath();
            Log.i("createfile", "SD not Available");
        }
        if (TextUtils.isEmpty(path)) return null;

        File image = new File(path, imageFileName);

        // Stored before the camera starts so that onActivityResult can pass it on.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Keeps the capture's path while the camera app is in front, in case this activity is
     * destroyed and recreated before the result returns.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // A denied or cancelled request, which can give an empty grantResults, does
                // nothing; after a grant, the matching click handler runs again and now passes its
                // permission check.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (cameraClick) onImageFromCameraClick();
                    else onImageFromGalleryClick();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a capture, the returned intent is ignored and the image is the file at
        // mCurrentPhotoPath. Other result codes, such as a cancel, start nothing.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
            startActivity(intent);
        }
        // A gallery pick returns its image as a content URI in the result intent, which is passed
        // on as a string.
        if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {
            Uri mCurrentPhotoUri = data.getData();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("mCurrentPhotoUri", mCurrentPhotoUri.toString());
            startActivity(intent);
        }
    }

}
