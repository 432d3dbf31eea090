/*
 * Shows the player's stored username, email, city, country flag and three pictures from shared
 * preferences, and lets the player change the city and each picture. A picture change runs from a
 * choice dialog to a gallery pick or camera capture, then through onActivityResult, EXIF-based
 * rotation, a local preview and a JPEG upload. The server's returned player then rewrites all four
 * stored image URLs, and the affected view is reloaded past Picasso's caches. The pending image
 * type and camera file live in fields while the external activity runs and are saved in the
 * instance state; onActivityResult clears both whatever the result. Each image view is paired with
 * its own progress bar: setLoading hides the view, and the load or upload callbacks show it again.
 */
package no.galrinia.android.nuxo.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.NuxoPicasso;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.Analytics;
import no.galrinia.android.nuxo.utils.ImageUtils;
import no.galrinia.android.nuxo.utils.ImageUtils.ImageType;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.IsoUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ProfileActivity extends ThemeActivity {
	/**
	 * Request codes let onActivityResult tell a camera answer from a gallery answer; they must
	 * differ.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	private static final int REQUEST_IMAGE_GALLERY = 2;

	/**
	 * Set by the dispatch methods just before the external activity starts, then read and cleared
	 * in onActivityResult; it picks which view and which upload endpoint receive the picture.
	 */
	private ImageType currentCapture;
	
	/**
	 * File the camera writes into; only the camera path sets it, and onActivityResult reads it
	 * instead of the returned intent.
	 */
	private File currentPhoto;
	/**
	 * Each of these three views pairs with one progress bar id; the same pairing is repeated in
	 * onCreate, upload and its callbacks, so it must be changed in every place together.
	 */
	private ImageView userImage;
	private ImageView winningFace;
	private ImageView loosingFace;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		// A screen recreated while the camera or gallery was in front gets its pending request back.
		if(savedInstanceState != null) {
			currentCapture = (ImageType) savedInstanceState.getSerializable("currentCapture");
			currentPhoto = (File) savedInstanceState.getSerializable("currentPhoto");
		}

		TextView username = (TextView) findViewById(R.id.profile_username);
		username.setText(SharedPreferencesUtils.getString(this, R.id.sp_player_username));
		
		TextView email = (TextView) findViewById(R.id.profile_email);
		email.setText(SharedPreferencesUtils.getString(this, R.id.sp_player_email));

		// With no stored email the email line is hidden rather than shown empty.
		if(SharedPreferencesUtils.getString(this, R.id.sp_player_email).isEmpty()) {
			findViewById(R.id.profile_email).setVisibility(View.GONE);
		}

		TextView city = (TextView) findViewById(R.id.profile_city);
		city.setText(SharedPreferencesUtils.getString(this, R.id.sp_player_city));

		// The stored country is turned into a code and looked up as a drawable named "flag_" plus
		// the lower-cased code, so a code "SE" looks for flag_se; getIdentifier returns 0 when no
		// such drawable exists, and the layout's default image stays.
		String countryCode = IsoUtils.getCountryCode(SharedPreferencesUtils.getString(this, R.id.sp_player_country));
		int id = getResources().getIdentifier("flag_" + countryCode.toLowerCase(), "drawable", getPackageName());
		if(id != 0) {
			ImageView countryImage = (ImageView) findViewById(R.id.profile_country);
			countryImage.setImageDrawable(getResources().getDrawable(id));
		}
		
	    userImage = (ImageView) findViewById(R.id.profile_image_default);
	    winningFace = (ImageView) findViewById(R.id.profile_image_win);
	    loosingFace = (ImageView) findViewById(R.id.profile_image_loose);
		
		// A picture is only loaded when a URL is stored; otherwise the layout's default stays.
		// Passing false lets Picasso serve a cached copy.
		if(!SharedPreferencesUtils.getString(this, R.id.sp_player_image_url).isEmpty()) {
			loadImageInto(userImage, 
						  SharedPreferencesUtils.getString(this, R.id.sp_player_image_url),
						  R.drawable.ic_nuxo_profile_default_transparent_01,
						  R.id.profile_image_default_progress_bar,
						  false);
		}
		if(!SharedPreferencesUtils.getString(this, R.id.sp_player_image_url_winning).isEmpty()) {
			loadImageInto(winningFace, 
						  SharedPreferencesUtils.getString(this, R.id.sp_player_image_url_winning),
						  R.drawable.ic_winner_face,
						  R.id.profile_image_win_progress_bar,
						  false);
		}
		if(!SharedPreferencesUtils.getString(this, R.id.sp_player_image_url_looser).isEmpty()) {
			loadImageInto(loosingFace, 
						  SharedPreferencesUtils.getString(this, R.id.sp_player_image_url_looser),
						  R.drawable.ic_looser_face,
						  R.id.profile_image_loose_progress_bar,
						  false);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values may be null when no picture request is pending; onCreate restores them so a
		// result arriving after recreation still knows its target.
		outState.putSerializable("currentCapture", currentCapture);
		outState.putSerializable("currentPhoto", currentPhoto);
	}

	/**
	 * Hides the target behind its progress bar, then loads the path through NuxoPicasso with the
	 * given placeholder. Both callbacks undo setLoading the same way, so the view reappears
	 * whether or not the load worked.
	 */
	private void loadImageInto(final ImageView target, 
							   String path, 
							   int placeholderResId, 
					           final int associatedProgressBarResId,
					           boolean forceDownload) {
		setLoading(target, associatedProgressBarResId);
		RequestCreator requestCreator = 
			NuxoPicasso.load(path)
					   .placeholder(placeholderResId);

		// Skipping the memory and network caches makes Picasso fetch the image just uploaded
		// instead of reusing an older copy.
		if(forceDownload) {
			requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
			requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
		}
		
		requestCreator.into(target, 
			new Callback() {

			@Override
			public void onSuccess() {
				findViewById(associatedProgressBarResId).setVisibility(View.GONE);
				target.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError() {
				findViewById(associatedProgressBarResId).setVisibility(View.GONE);
				target.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            NavUtils.navigateUpTo(this, IntentUtils.homeNoUpdate(this));
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	public void onChangeCountry(View view) {
		startActivity(IntentUtils.country(this));
	}
	
	/**
	 * Opens a dialog prefilled with the stored city. On confirm it sends a Player carrying only
	 * the trimmed city, and on success it stores the city the server returned.
	 */
	public void onChangeCity(View view) {
		final View cityLayout = LayoutInflater.from(this).inflate(R.layout.type_in_city, null);
		final EditText cityElement = (EditText) cityLayout.findViewById(R.id.city);
		cityElement.setText(SharedPreferencesUtils.getString(this, R.id.sp_player_city));
		
		ThemeHelper.openTypeInCity(this, cityLayout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				Player updatedPlayer = new Player();
				updatedPlayer.setCity(cityElement.getText().toString().trim());
				((NuxoApplication)getApplication()).playerService()
					.update(
						updatedPlayer, 
						new NuxoCallback<Player>(ProfileActivity.this) {
							@Override
							public void success(final Player player, final Response response) {
								SharedPreferencesUtils.updateSetting(ProfileActivity.this, R.id.sp_player_city, player.getCity()); 
					
					            // This local shadows the dialog's EditText and refers to the
					            // profile's city TextView; it is filled from preferences, so it
					            // shows the server's value rather than the typed text.
					            TextView cityElement = (TextView) findViewById(R.id.profile_city);
					            cityElement.setText(SharedPreferencesUtils.getString(ProfileActivity.this, R.id.sp_player_city));
							}
							
							@Override
							public void failure(final RetrofitError error) {
								// Logs the error body, then leaves the user-facing handling to
								// NuxoCallback, which takes its text from getFailureMessage below.
								Log.d(ProfileActivity.class.getSimpleName(), "Got error while updating city: " + String.valueOf(error.getBody()));
								super.failure(error);
							}

							@Override
							public String getFailureMessage(final RetrofitError error) {
								return getString(R.string.error_while_updating_city) + error.getMessage();
							}
						}
				);
			}
		});
	}
	
	/**
	 * The three picture handlers differ only in analytics action, dialog title and image type; the
	 * type given here decides the view and endpoint used after the picture returns.
	 */
	public void onChangeProfileImage(View view) {
		Log.d(ProfileActivity.class.getSimpleName(), "onClick defaultProfileImage");

		Analytics.sendEvent(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.ga_cat_capture))
			.setAction(getString(R.string.ga_act_capture_default))
			.build());

		openGetImageDialog(ImageType.NORMAL, getString(R.string.get_default_image_from));
	}
	
	public void onChangeWinningFace(View view) {
		Log.d(ProfileActivity.class.getSimpleName(), "onClick winningProfileImage");

		Analytics.sendEvent(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.ga_cat_capture))
			.setAction(getString(R.string.ga_act_capture_winning))
			.build());
		
		openGetImageDialog(ImageType.WINNER, getString(R.string.get_winning_face_from));
	}
	
	public void onChangeLoosingFace(View view) {
		Log.d(ProfileActivity.class.getSimpleName(), "onClick loosingProfileImage");
		
		Analytics.sendEvent(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.ga_cat_capture))
			.setAction(getString(R.string.ga_act_capture_looser))
			.build());
		
		openGetImageDialog(ImageType.LOOSER, getString(R.string.get_looser_face_from));
	}

	/**
	 * The gallery and camera buttons live in the inflated container, so their listeners are
	 * attached after show. Each one dismisses the dialog before dispatching with the same image
	 * type; Cancel only closes it.
	 */
	private void openGetImageDialog(final ImageType imageType, final String title) {
		final View container = LayoutInflater.from(this).inflate(R.layout.gallery_or_capture_layout, null);
		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setView(container)
			.setTitle(title)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
		    })
			.create();
		
		dialog.show();

	    final View openGallery = container.findViewById(R.id.open_gallery_button);
		openGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
				dispatchSelectImageFromGalleryIntent(imageType);
			}
		});
		
	    final View openCamera = container.findViewById(R.id.open_camera_button);
		openCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
				dispatchTakePictureIntent(imageType);
			}
		});
	}
	
	private void dispatchSelectImageFromGalleryIntent(final ImageType imageType) {
		currentCapture = imageType;
		// ACTION_PICK over external images returns the chosen picture's content URI in the result
		// intent's data.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
	}

	private void dispatchTakePictureIntent(final ImageType imageType) {
		currentCapture = imageType;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// With no activity able to handle the capture intent, nothing is launched.
		if (intent.resolveActivity(getPackageManager()) != null) {
			// createFileLocation returns null if the file cannot be created, and then the camera
			// is not launched.
			currentPhoto = createFileLocation();
			if (currentPhoto != null) {
				// With EXTRA_OUTPUT the camera writes the full picture into this file, which is
				// why onActivityResult reads currentPhoto for capture results.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhoto));
				startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
			}
		}
	}
	
	/**
	 * Creates an empty file in the public Pictures directory named "NUXO_" plus the current time
	 * in milliseconds, with extra characters added by createTempFile and a ".png" suffix. For
	 * example, at time 1000 the prefix is "NUXO_1000". Returns null when creation throws
	 * IOException.
	 */
	private File createFileLocation() {
	    File image = null;
	    try {
	        String imageFileName = "NUXO_" + Long.toString(new Date().getTime());
	        image = File.createTempFile(
	        	imageFileName,
	            ".png",
	            Environment.getExternalStoragePublicDirectory(
	            	Environment.DIRECTORY_PICTURES
	            )
	        );
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return image;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result skips processing but still falls through to clear the
		// pending state.
		if(resultCode == Activity.RESULT_OK) {
			try {
				// The field is read once here so the log line and the upload both use the same
				// value.
				final ImageType currentCapture = this.currentCapture;
				Log.d(ProfileActivity.class.getSimpleName(), String.format("Received onActivityResult for '%s'", currentCapture));
				if(requestCode == REQUEST_IMAGE_CAPTURE) {
					rotateAndSendToAmazon(currentCapture, Uri.fromFile(currentPhoto));
				} else if(requestCode == REQUEST_IMAGE_GALLERY) {
					rotateAndSendToAmazon(currentCapture, data.getData());
				}
			} catch (IOException e) {
				e.printStackTrace();
				// IOException from opening the picture is reported to the user in a dialog that
				// includes the exception message.
				ThemeHelper.showTextDialog(this, getString(R.string.an_error_occured), getString(R.string.an_error_occured_format, e.getMessage()));
			}
		}

		// Cleared after every result, so a later result never reuses a stale type or file.
		currentPhoto = null;
		currentCapture = null;
	}
	
	/**
	 * Orientation is read from one stream, and the picture is then decoded from a second stream
	 * opened on the same URI, because ExifInterface has already consumed the first.
	 */
	private void rotateAndSendToAmazon(final ImageType currentCapture, final Uri uri) throws IOException {
		// If EXIF cannot be read from the picture, orientation stays 0 and the bitmap is uploaded
		// as decoded, without rotation.
		final int orientation = getBitmapOrientationFrom(uri);
		InputStream picture = getContentResolver().openInputStream(uri);
		Bitmap imageBitmap = BitmapFactory.decodeStream(picture);
		picture.close();

		// getBitmapOrientationFrom only yields 0, 90, 180 or 270, so any positive value means a
		// rotation is needed.
		if(orientation > 0) {
			Bitmap rotatedBitmap = getRotatedBitmap(orientation, imageBitmap);
			uploadImage(currentCapture, rotatedBitmap);
		} else {
			uploadImage(currentCapture, imageBitmap);
		}
	}

	/**
	 * Rotates the whole bitmap by the given degrees. createBitmap fits the rotated result into a
	 * new bitmap, so a 4000x3000 picture turned 90 degrees becomes 3000x4000; filtering is off.
	 */
	private Bitmap getRotatedBitmap(final int srcDegrees, final Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(srcDegrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	}
	
	private int getBitmapOrientationFrom(final Uri uri) {
		int orientation = 0;
		try {
			// Read through the content resolver, since a gallery pick is a content URI, not a file.
			final InputStream picture = getContentResolver().openInputStream(uri);
			final ExifInterface exif = new ExifInterface(picture);
			picture.close();
			// Only the three pure rotation values are mapped. A missing tag defaults to
			// ORIENTATION_NORMAL, and mirrored, transposed or unknown values also leave 0.
			final int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			 if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
				 orientation = 90;
			 } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
				 orientation = 180;
			 } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
				 orientation = 270;
			 }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return orientation;
	}

	private void uploadImage(final ImageType currentCapture, final Bitmap imageBitmap) {
		// WINNER and LOOSER have their own branches; NORMAL and any other value go to the default
		// branch.
		switch (currentCapture) {
		case WINNER:
			// The preview is set before upload, but upload's setLoading hides it at once. It
			// becomes visible again only when the upload fails, or after success with the server's
			// copy reloaded over it.
			winningFace.setImageBitmap(imageBitmap);
			upload(imageBitmap, ImageType.WINNER);
			break;
		case LOOSER:
			loosingFace.setImageBitmap(imageBitmap);
			upload(imageBitmap, ImageType.LOOSER);
			break;
		default:
			userImage.setImageBitmap(imageBitmap);
			upload(imageBitmap, ImageType.NORMAL);
			break;
		}
	}
	
	private void upload(final Bitmap bitmap, final ImageType imageType) {
		// The bitmap is scaled according to its type, written as a JPEG file by ImageUtils, and
		// sent with an image/jpeg content type.
		TypedFile imageFile = new TypedFile("image/jpeg", ImageUtils.convertToJpeg(this, ImageUtils.scale(bitmap, imageType), imageType));

		NuxoCallback<Player> uploadCallback = new NuxoCallback<Player>(this) {
			@Override
			public void success(final Player player, final Response response) {
				// All four stored URLs are replaced from the response whatever type was uploaded,
				// keeping preferences in step with the server's player.
				SharedPreferencesUtils.updateSetting(ProfileActivity.this, R.id.sp_player_image_url,
						player.getImageUrl());
				SharedPreferencesUtils.updateSetting(ProfileActivity.this, R.id.sp_player_image_url_winning,
						player.getWinnerImageUrl());
				SharedPreferencesUtils.updateSetting(ProfileActivity.this, R.id.sp_player_image_url_looser,
						player.getLooserImageUrl());
				SharedPreferencesUtils.updateSetting(ProfileActivity.this, R.id.sp_player_image_thumbnail_url,
						player.getThumbnailImageUrl());
				
				// Only the view for the uploaded type is reloaded, with forceDownload true so the
				// new image is fetched rather than a cached copy.
				if(ImageType.LOOSER.equals(imageType)) {
					loadImageInto(loosingFace,
							SharedPreferencesUtils.getString(ProfileActivity.this, R.id.sp_player_image_url_looser),
							R.drawable.ic_looser_face,
							R.id.profile_image_loose_progress_bar,
							true);
				} else if(ImageType.WINNER.equals(imageType)) {
					loadImageInto(winningFace,
							SharedPreferencesUtils.getString(ProfileActivity.this, R.id.sp_player_image_url_winning),
							R.drawable.ic_winner_face,
							R.id.profile_image_win_progress_bar,
							true);
				} else if(ImageType.NORMAL.equals(imageType)) {
					loadImageInto(userImage,
							SharedPreferencesUtils.getString(ProfileActivity.this, R.id.sp_player_image_url),
							R.drawable.ic_nuxo_profile_default_transparent_01,
							R.id.profile_image_default_progress_bar,
							true);
				}
			}
			
			@Override
			public void failure(final RetrofitError error) {
				super.failure(error);
				Log.d("debug", "Error while uploading image: " + error.getMessage());
				// The upload's progress bar goes and its image view shows again.
				ImageView target = ImageType.WINNER.equals(imageType) ? winningFace
						: ImageType.LOOSER.equals(imageType) ? loosingFace : userImage;
				int progressBarResId = ImageType.WINNER.equals(imageType) ? R.id.profile_image_win_progress_bar
						: ImageType.LOOSER.equals(imageType) ? R.id.profile_image_loose_progress_bar : R.id.profile_image_default_progress_bar;
				target.setVisibility(View.VISIBLE);
				findViewById(progressBarResId).setVisibility(View.GONE);
			}
		};

		// Each branch shows its progress bar before the request and calls the endpoint for its
		// type; all three share the callback above, which chooses its view from imageType.
		if(ImageType.NORMAL.equals(imageType)) {
			setLoading(userImage, R.id.profile_image_default_progress_bar);
			((NuxoApplication)getApplicationContext())
				.imageService()
				.uploadProfileImage(imageFile, uploadCallback);
		} else if(ImageType.WINNER.equals(imageType)) {
			setLoading(winningFace, R.id.profile_image_win_progress_bar);
			((NuxoApplication)getApplicationContext())
				.imageService()
				.uploadWinnerImage(imageFile, uploadCallback);
		} else if(ImageType.LOOSER.equals(imageType)) {
			setLoading(loosingFace, R.id.profile_image_loose_progress_bar);
			((NuxoApplication)getApplicationContext())
				.imageService()
				.uploadLooserImage(imageFile, uploadCallback);
		}
	}
	
	/**
	 * Hides the image and shows its progress bar; loadImageInto's callbacks and the upload failure
	 * handler do the reverse.
	 */
	private void setLoading(final ImageView target, final int progressBarResourceId) {
		target.setVisibility(View.GONE);
		findViewById(progressBarResourceId).setVisibility(View.VISIBLE);
	}
}
