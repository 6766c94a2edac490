/*
 * Shows and edits the signed-in user's profile screen: name, phone, photo, profession, description
 * and a private or public profile type. onCreateView fills the views from Preferences, starts
 * loadPrivacy and wires the listeners. loadPrivacy and saveProfileType call ChatApi and pass the
 * returned type to applyProfileType, which redraws the radio group and the banner and also sends
 * the type through UserSession. Text fields change only through showEditDialog; the Done button
 * then sends profession, description and type in sequence, and photo changes arrive through
 * onActivityResult. profileStatus and skipNextCheck are shared between the network callbacks and
 * the radio listener.
 */
package com.devlomi.fireapp.activities.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImage;
import com.devlomi.fireapp.activities.ProfilePhotoActivity;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import io.reactivex.disposables.CompositeDisposable;


import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.PrivacyInfo;

import app.resources.ApiResponse;

import app.status.UserSession;

import storage.UploadResult;

import app.util.BitmapUtils;
import app.util.FileGenerator;
import util.ImagePicker;
import app.util.NetworkUtils;
import app.util.Preferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen is built from a layout in onCreateView rather than from preference entries, which is
 * why onCreatePreferences is empty.
 */
public class ProfilePreferenceFragment extends PreferenceFragmentCompat {

    private CircleImageView profileImage;
    private ImageButton changePhotoButton;
    private TextView usernameText;
    private ImageButton editUsernameButton;

    private TextView phoneText;
    /**
     * professionEdit and descriptionEdit only open the edit dialogs; the values themselves are
     * held and shown by professionText and descriptionText.
     */
    private TextView professionEdit;
    private TextView descriptionEdit;
    private RadioGroup privacyGroup;
    private LinearLayout profileTypeLayout;
    private TextView profileTypeTitle;
    private TextView profileTypeSubtitle;
    private TextView professionText;
    private TextView descriptionText;
    private Button doneButton;
    /**
     * Last known profile type string; it stays null until loadPrivacy receives a non-null value,
     * and the radio listener overwrites it with "1" or "0".
     */
    String profileStatus;
    private ImageView backButton;
    /**
     * Kept as a field so loadPrivacy's callback can look up the radio buttons after onCreateView
     * has returned.
     */
    View rootView;

    private final UserSession userSession = new UserSession();
    /**
     * Every subscription made in this fragment is handed to this object through getDisposables().
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * When true, the radio listener swallows the next checked-change event and only clears the
     * flag. onCreateView resets it to true, so the first programmatic check made after loading
     * does not count as a user choice; applyProfileType clears it before checking rbbtn2 so that
     * that change reaches the listener.
     */
    boolean skipNextCheck = true;

    /**
     * Sends the uid, the given type and the current profession and description text in one ChatApi
     * call.
     */
    private void saveProfileType(String profileType){
        ApiClient.getClient().create(ChatApi.class).updatePrivacy(UserSession.getUid(), profileType,
                professionText.getText().toString(),
                descriptionText.getText().toString()).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> apiCall, Response<ApiResponse> apiResponse) {
                // An error status has no body and, like a failure, leaves the screen as it was.
                // Otherwise this callback writes the text as it is when the call completes, then
                // applies the type, which in turn sends it again through UserSession and stores it
                // in Preferences.
                if (apiResponse.body() == null) return;
                Preferences.setProfession(professionText.getText().toString());
                Preferences.setDescription(descriptionText.getText().toString());
                applyProfileType(profileType);
            }

            // Nothing is done in this callback, so the screen is left as it was.
            @Override
            public void onFailure(Call<ApiResponse> apiCall, Throwable t) {

            }
        });
    }

    /**
     * Runs from both onCreateView and onResume, so opening the screen issues the request twice.
     */
    private void loadPrivacy(){
        ApiClient.getClient().create(ChatApi.class).getPrivacyByUid(UserSession.getUid()).enqueue(new Callback<PrivacyInfo>() {
            @Override
            public void onResponse(Call<PrivacyInfo> apiCall, Response<PrivacyInfo> apiResponse) {
                // An error status has no body and, like a failure, leaves the screen as it is.
                if (apiResponse.body() == null) return;
                profileStatus=apiResponse.body().getPrivacy();
                // The radio buttons are enabled here only once a non-null privacy value arrives; a
                // null value leaves them as the layout set them and profileStatus stays null.
                if(profileStatus!=null) {
                    rootView.findViewById(R.id.rbbtn1).setEnabled(true);
                    rootView.findViewById(R.id.rbbtn2).setEnabled(true);
                    ProfilePreferenceFragment.this.applyProfileType(profileStatus);
                }
                }

            @Override
            public void onFailure(Call<PrivacyInfo> apiCall, Throwable t) {

            }
        });
    }

    /**
     * The new file is shown directly from local storage; the second argument is not read. An upload
     * that ends after the user left the screen has nothing left to show it on.
     */
    private void onPhotoCropped(File file, UploadResult dbFilesDownloads) throws Exception {
        if (!isAdded()) return;
        Glide.with(getActivity())
                .load(file)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(profileImage);

        Toast.makeText(getActivity(), R.string.image_changed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passed as the error handler for the photo upload, so an upload failure shows nothing.
     */
    private static void ignoreError(Throwable t) throws Exception {
        /* no-op */
    }

    private void onBackClicked(View v) {
        getActivity().finish();
    }

    /**
     * Static so it can be used from lambdas without touching view state; only the local preference
     * is written.
     */
    private static void storeProfileType(String profileType) throws Exception {
        Preferences.setProfileType(profileType);
    }

    private void onPrivacyError(Throwable t) throws Exception {
        Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
    }

    /**
     * The picker is given this fragment, so its result comes back through onActivityResult below.
     */
    private void openImagePicker() {
        ImagePicker.getInstance().pick(getActivity(), ProfilePreferenceFragment.this);
    }

    // "0"/"Private": private, "1": under review, "2": public, "3": rejected
    private void applyProfileType(String profileType) {
        // Any exception in this block is swallowed; for example a null profileType throws at the
        // first equals and nothing is applied or sent.
        try {
            // Example: "2" fails both tests, checks rbbtn1 and sets the public title and subtitle;
            // only the "1" and "3" branches also make the banner visible, the others leave its
            // visibility as it is.
            if (!profileType.equals("Private") && !profileType.equals("0")) {
                if (profileType.equals("1")) {
                    privacyGroup.check(R.id.rbbtn1);
                    profileTypeLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorGreen));
                    profileTypeTitle.setText(getResources().getString(R.string.underreview_title));
                    profileTypeLayout.setVisibility(View.VISIBLE);
                    profileTypeSubtitle.setText(getResources().getString(R.string.underreview_subtitle));
                } else if (profileType.equals("2")) {
                    privacyGroup.check(R.id.rbbtn1);
                    profileTypeLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorGreen));
                    profileTypeTitle.setText(getResources().getString(R.string.public_title));
                    profileTypeSubtitle.setText(getResources().getString(R.string.public_subtitle));
                } else if (profileType.equals("3")) {
                    // Cleared before the check so that the resulting change of rbbtn2 goes through
                    // the radio listener instead of being swallowed; the listener leaves a rejected
                    // profile as it is.
                    skipNextCheck = false;
                    privacyGroup.check(R.id.rbbtn2);
                    profileTypeLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.red));
                    profileTypeTitle.setText(getResources().getString(R.string.reject_title));
                    profileTypeLayout.setVisibility(View.VISIBLE);
                    profileTypeSubtitle.setText(getResources().getString(R.string.reject_subtitle));
                }
            } else {
                skipNextCheck = false;
                privacyGroup.check(R.id.rbbtn2);
                profileTypeLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorGreen));
                profileTypeTitle.setText(getResources().getString(R.string.private_title));
                profileTypeSubtitle.setText(getResources().getString(R.string.private_subtitle));
            }
            // Runs after any branch, including for a type that matches none of them, so the value
            // is always sent and, through storeProfileType, written to Preferences by the first
            // handler; the second handler shows the no-internet toast.
            getDisposables().add(userSession.updateProfileType(profileType).subscribe(() -> storeProfileType(profileType), this::onPrivacyError));
        } catch (Exception e) {
        }
    }

    /**
     * Callback from showEditDialog with the text chosen by the user, or an empty string when Clear
     * is pressed.
     */
    private interface OnValueEnteredListener {
        void onValueEntered(String value);
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 203 is the one handled here; other codes are ignored.
        if (requestCode == 203) {

            // The crop result is read from the intent before the result code is checked, so it is
            // also available to the branch for code 204.
            CropImage.ActivityResult result = data == null ? null : data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
            if (resultCode == Activity.RESULT_OK) {

                Uri imageuri = result.getUriContent();
                if (imageuri == null) return;

                // The image is decoded from the returned URI; a null bitmap stops the flow with a
                // toast and nothing is uploaded.
                Bitmap imageBitmap = BitmapUtils.decode(getActivity(), imageuri);

                if (imageBitmap == null) {
                    Toast.makeText(getActivity(), "could not get file", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The bitmap is written to a freshly generated file, and that path is what
                // updateProfilePhoto receives; the same file is later shown by onPhotoCropped.
                File compressedImageFile = FileGenerator.generateImageFile();
                BitmapUtils.compressToFile(imageBitmap, compressedImageFile, 30);
                getDisposables().add(userSession.updateProfilePhoto(compressedImageFile.getPath()).subscribe(dbFilesDownloads -> onPhotoCropped(compressedImageFile, dbFilesDownloads), ProfilePreferenceFragment::ignoreError));

            } else if (resultCode == 204) {
                result.getError();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options menu is enabled so onOptionsItemSelected receives the home item.
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_profile_settings, container, false);

        profileImage =rootView.findViewById(R.id.image_view_user_profile);
        changePhotoButton =rootView.findViewById(R.id.image_button_change_user_profile);
        usernameText =rootView.findViewById(R.id.tv_username);
        editUsernameButton =rootView.findViewById(R.id.image_button_edit_username);
        phoneText =rootView.findViewById(R.id.tv_userphone_number);
        professionEdit   = rootView.findViewById(R.id.et_userprofession_setup);    professionText = rootView.findViewById(R.id.tvuserprofessionSetup);
        descriptionEdit   = rootView.findViewById(R.id.etUserDescription); descriptionText = rootView.findViewById(R.id.tvUserDescription);
        privacyGroup = rootView.findViewById(R.id.privancyRadioGroup);
        profileTypeLayout = rootView.findViewById(R.id.llProfileType);
        profileTypeTitle = rootView.findViewById(R.id.txtprofileTypeTitle);
        profileTypeSubtitle = rootView.findViewById(R.id.txtprofileTypeSubTitle);
        doneButton = rootView.findViewById(R.id.fabDone);
        backButton =rootView.findViewById(R.id.ivBack);
        // Reset on every view creation, so the first checked-change after loading privacy is
        // ignored again.
        skipNextCheck = true;
        backButton.setOnClickListener(view -> ProfilePreferenceFragment.this.onBackClicked(view));
        professionText.setText(Preferences.getProfession());

        // An empty stored profession shows a hint instead; the description below gets the same
        // treatment with a string resource.
        if(professionText.getText()==null || professionText.getText().length() < 1){
           professionText.setHint("Enter your business name or your requirement title");
        }
        descriptionText.setText(Preferences.getDescription());
        if(descriptionText.getText()==null || descriptionText.getText().length() < 1){
            descriptionText.setHint(getResources().getString(R.string.description));
        }
        // Privacy is requested before the listeners are set, but its callback runs later, after
        // the radio listener below is in place.
        loadPrivacy();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a profile of type "2", saving edits moves it to "1"; any other status is
                // saved again as it is.
                if(profileStatus!=null && profileStatus.equals("2"))
                {
                    if(Preferences.getProfession().equals(professionText.getText().toString()) && Preferences.getDescription().equals(descriptionText.getText().toString()))
                    {
                        Toast.makeText(getContext(), "Please Change Requirement and Description",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The calls are chained: description is sent only from inside the profession
                    // handler, and the type only from inside the description handler, so a failure
                    // at any step stops the later steps and shows the no-internet toast.
                    getDisposables().add(userSession.updateProfession(professionText.getText().toString()).subscribe(() -> {
                        Preferences.setProfession(professionText.getText().toString());
                        getDisposables().add(userSession.updateDescription(descriptionText.getText().toString()).subscribe(() -> {
                            Preferences.setDescription(descriptionText.getText().toString());
                                    saveProfileType("1");
                        }, e -> {
                                    Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                                                }
                                            )

                        );
                    }, e -> {
                        Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }));
                }
                else{
                    getDisposables().add(userSession.updateProfession(professionText.getText().toString()).subscribe(() -> {
                        Preferences.setProfession(professionText.getText().toString());
                        getDisposables().add(userSession.updateDescription(descriptionText.getText().toString()).subscribe(() -> {
                                    Preferences.setDescription(descriptionText.getText().toString());
                                    // profileStatus may still be null here, in which case
                                    // applyProfileType throws inside its try block and the type is
                                    // not applied.
                                    saveProfileType(profileStatus);
                                }, e -> {
                                    Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                                }
                        ));
                    }, e -> {
                        Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }));
                }
            }
        });

        String profileName = Preferences.getUserName();
        Preferences.getStatus();
        String phoneNumber = Preferences.getPhoneNumber();
        final String profilePath = Preferences.getProfilePhotoPath();

        usernameText.setText(profileName);
        phoneText.setText(phoneNumber);


        privacyGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // First event after loading is treated as programmatic: the flag is
                        // cleared and nothing is sent.
                        if(skipNextCheck){
                            skipNextCheck = false;
                        }
                        else
                       if(checkedId== R.id.rbbtn1){
                           // A status of "3" blocks the switch to rbbtn1: the group is checked
                           // back to rbbtn2 and a toast explains why.
                           if(profileStatus.equals("3")){
                              ProfilePreferenceFragment.this.privacyGroup.check(R.id.rbbtn2);
                               if(profileStatus.equals("3")){
                                   Toast.makeText(getActivity(), "Your Profile Rejected so you can't make your profile public",Toast.LENGTH_SHORT).show();
                               }
                               else{
                                   Toast.makeText(getActivity(), "Please Accept Agree Public Profile" ,Toast.LENGTH_SHORT).show();
                               }
                               return;
                           }
                           // A profile that is public or under review stays as it is: loading it
                           // checks rbbtn1, and RadioGroup.check reports that change more than once.
                           if(profileStatus.equals("1") || profileStatus.equals("2")) return;
                           // Both profession and description must be non-empty; otherwise the
                           // group is checked back to rbbtn2, and that check fires this listener
                           // again through the else branch, so the profile is sent as "0".
                           if(professionText.getText()==null || professionText.getText().length() <= 0  ||  descriptionText.getText()==null || descriptionText.getText().length() <= 0){
                               ProfilePreferenceFragment.this.privacyGroup.check(R.id.rbbtn2);
                               Toast.makeText(getActivity(), "Please Enter Requirement or Description" ,Toast.LENGTH_SHORT).show();
                               return;
                           }
                           // Switching to rbbtn1 sets the type to "1" and sends it, profession and
                           // description as separate, unchained calls, so any of them can fail
                           // while the others succeed.
                           profileStatus="1";
                          ProfilePreferenceFragment.this.saveProfileType("1");
                            getDisposables().add(userSession.updateProfileType(profileStatus).subscribe(() -> {
                                        storeProfileType("1");
                                    }
                                    , e -> {
                                        onPrivacyError(e);
                                    })
                            );
                            getDisposables().add(userSession.updateProfession(professionText.getText().toString()).subscribe(() -> {
                                        Preferences.setProfession(professionText.getText().toString());
                                    }, e -> {
                                                Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                                            }
                                    )
                            );
                            getDisposables().add(userSession.updateDescription(descriptionText.getText().toString()).subscribe(() -> {
                                        Preferences.setDescription(descriptionText.getText().toString());
                                    }, e -> {
                                        Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                                    }
                            ));
                        }
                        else{
                            // Any other checked id makes the profile "0"; saveProfileType runs
                            // only after the UserSession update's first handler, keeping the
                            // server call after the local store. A rejected profile ("3") is
                            // shown with rbbtn2 checked and stays rejected.
                            if ("3".equals(profileStatus)) return;
                            profileStatus="0";
                            getDisposables().add(userSession.updateProfileType(profileStatus).subscribe(() -> {
                                        Preferences.setProfileType("0");
                                        saveProfileType("0");
                                    }
                                    , e -> {
                                        onPrivacyError(e);
                                    })
                            );
                        }
                    }
                });


        professionEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Profession is capped at 100 characters and the dialog offers a Clear button; the
                // chosen value only changes the label until Done is pressed.
                showEditDialog(getString(R.string.enter_your_profession_business), professionText.getText().toString(), new OnValueEnteredListener() {
                    @Override
                    public void onValueEntered(String value) {
                        professionText.setText(value);
                    }
                }, true, true, 100);
            }
        });
        descriptionEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showEditDialog("Enter Description", descriptionText.getText().toString(), new OnValueEnteredListener() {
                    @Override
                    public void onValueEntered(String value) {
                        descriptionText.setText(value);
                    }
                }, true, true, 5000);
            }
        });
        descriptionEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showEditDialog("Enter Discription", descriptionText.getText().toString(), new OnValueEnteredListener() {
                    @Override
                    public void onValueEntered(String value) {
                        descriptionText.setText(value);
                    }
                }, true, true, 5000);
            }
        });






        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored photo path is passed to ProfilePhotoActivity with a shared-element
                // transition named profile_photo_trans.
                final Intent intent = new Intent(getActivity(), ProfilePhotoActivity.class);
                intent.putExtra("extra_profile_path", profilePath);
                startActivity(intent, ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(), v, "profile_photo_trans")
                        .toBundle());

            }
        });

        changePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();


            }
        });


        editUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name dialog has no Clear button, and an empty value is refused with a toast
                // before any network call.
                showEditDialog(getString(R.string.enter_your_name), usernameText.getText().toString(), new OnValueEnteredListener() {
                    @Override
                    public void onValueEntered(String value) {
                        if (TextUtils.isEmpty(value)) {
                            Toast.makeText(getActivity(), R.string.username_is_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //make sure user has an internet connection
                        //then update the username/nickname
                        if (NetworkUtils.isOnline(getActivity())) {
                            getDisposables().add(userSession.updateUserName(value).subscribe(() -> saveUsername(value), this::onSaveUsernameError));
                        } else {
                            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Preferences and the label change only after the update reports completion
                    // through the first handler.
                    private void saveUsername(String value) throws Exception {
                        Preferences.setUserName(value);
                        usernameText.setText(value);
                    }

                    private void onSaveUsernameError(Throwable t) throws Exception {
                        Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                }, false, true, 100);
            }
        });

        // The current photo is loaded from the stored local path each time the view is created.
        Glide.with(getActivity())
                .load(new File(profilePath))
                .into(profileImage);

        return rootView;
    }


    /**
     * Builds an input dialog in code: an EditText limited to maxChars by a LengthFilter and a
     * right-aligned counter below it. Update passes the current text to the listener, Clear (only
     * when clearBtn is true) passes an empty string, and Cancel closes it without a callback.
     */
    private void showEditDialog(String title, String oldValue, OnValueEnteredListener onValueEnteredListener, Boolean clearBtn, Boolean isEmptyBtn, int maxChars) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setPadding(10, 0, 10, 0);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(getActivity());
        final TextView countView = new TextView(getActivity());
        builder.setTitle(title);
        input.setHint(title);
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxChars)
        });
        // The old value is set before the text watcher is added, so the counter shows "0/" plus
        // the limit until the first edit, e.g. "0/100" for a prefilled profession.
        if (oldValue != null && oldValue.length() > 0)
            input.setText(oldValue);
      countView.setText("0/" + maxChars);
      countView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
      countView.setGravity(Gravity.END);
      layout.addView(input);
      layout.addView(countView);

      input.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void afterTextChanged(Editable s) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
              // Counter text is the current length over the limit, e.g. 42 typed characters with a
              // limit of 5000 shows "42/5000".
              countView.setText(s.length() + "/" + maxChars);
          }
      });

        builder.setView(layout);

        // The button label is wrapped in a font tag that uses the colorPrimary resource value as
        // its color.
        builder.setPositiveButton(Html.fromHtml("<font color=" + ContextCompat.getColor(getContext(), R.color.colorPrimary) + ">" + getResources().getString(R.string.update) + "</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is null-checked here and in the Clear handler, so a dialog built
                // without one simply closes.
                if (onValueEnteredListener != null)
                    onValueEnteredListener.onValueEntered(input.getText().toString());
            }
        });
        if(clearBtn){
            builder.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onValueEnteredListener != null)
                        onValueEnteredListener.onValueEntered("");
                }
            });
        }




        builder.setNegativeButton(Html.fromHtml("<font color=" + ContextCompat.getColor(getContext(), R.color.colorPrimary) + ">" + getResources().getString(R.string.cancel) + "</font>"), null);
        builder.show();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is consumed here without further action; other items go to the superclass.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Privacy is reloaded on every resume so the radio group and banner reflect the latest
        // server state after returning from another screen.
        loadPrivacy();
        super.onResume();
    }
}
