/*
 * Adds the signed-in user's business: the business name and its description go to the server
 * (update_privancy.php, with the user's privacy left as the server holds it), so the user shows
 * among the business contacts nearby. Opened from the business contacts tab and the new-chat screen.
 */
package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.town.chat.R;

import app.resources.ApiResponse;
import app.status.UserSession;
import app.util.Preferences;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.PrivacyInfo;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewBusinessActivity extends AppCompatActivity {
    private EditText businessEdit;
    private EditText descriptionEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_business);
        setTitle(R.string.label_add_business);
        businessEdit = findViewById(R.id.et_business);
        descriptionEdit = findViewById(R.id.et_business_description);
        businessEdit.setText(Preferences.getProfession());
        descriptionEdit.setText(Preferences.getDescription());
        Button saveButton = findViewById(R.id.btn_save_business);
        saveButton.setOnClickListener(v -> save());
    }

    private void save() {
        final String business = businessEdit.getText().toString().trim();
        final String description = descriptionEdit.getText().toString().trim();
        if (business.isEmpty()) {
            businessEdit.setError(getString(R.string.enter_your_profession_business));
            return;
        }
        final ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.getPrivacyByUid(UserSession.getUid()).enqueue(new Callback<PrivacyInfo>() {
            @Override
            public void onResponse(Call<PrivacyInfo> call, Response<PrivacyInfo> response) {
                String privacy = response.body() != null ? response.body().getPrivacy() : null;
                api.updatePrivacy(UserSession.getUid(), privacy, business, description).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (!response.isSuccessful()) {
                            Toast.makeText(NewBusinessActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Preferences.setProfession(business);
                        Preferences.setUserBusiness(business);
                        Preferences.setDescription(description);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        Toast.makeText(NewBusinessActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<PrivacyInfo> call, Throwable t) {
                Toast.makeText(NewBusinessActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
