/*
 * Lets the user pick a primary language from a spinner and mark known languages, then sends the
 * choice to the server. Items pair the name and code string arrays by index and start selected
 * when their code is in SplashActivity.pendingKeys or their index is the stored spinner index. The
 * done button joins the selected codes and posts them with the primary code. A reply with a
 * non-empty list replaces pendingKeys, so the next build of the list reflects it.
 */
package com.devlomi.fireapp.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.LanguageItem;

import com.devlomi.fireapp.activities.SplashActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.town.chat.R;

import app.chat.ui.LanguageAdapter;
import app.status.UserSession;
import app.util.Preferences;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.LanguageInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TranslateFragment extends Fragment {
    View rootView;

    RecyclerView languageList;
    PowerSpinnerView languageSpinner;
    private FloatingActionButton doneButton;
    public  List<String> languageNames = new ArrayList<>();
    public  List<String> languageCodes = new ArrayList<>();
    /**
     * Static, so every instance shares one list; onCreateView clears and refills it each time.
     */
    public static List<LanguageItem> languageItems = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_translate, container, false);
        languageSpinner=rootView.findViewById(R.id.spLanguageList);
        languageList=rootView.findViewById(R.id.rvLanguageKnownList);
        doneButton=rootView.findViewById(R.id.fabDone);
        // Both arrays must hold the same number of entries in the same order, since item i takes
        // its name and code from index i; a shorter names array throws in the loop.
        languageNames=Arrays.asList(getResources().getStringArray(R.array.language_name));
        languageCodes=Arrays.asList(getResources().getStringArray(R.array.language_code));
        languageItems.clear();
        int i = 0;
        while (i < languageCodes.size()) {
            LanguageItem languageItem = new LanguageItem();
            languageItem.setName(languageNames.get(i));
            languageItem.setCode(languageCodes.get(i));
            if (SplashActivity.pendingKeys.contains(languageCodes.get(i))){
                languageItem.setSelected(true);
            }else
                languageItem.setSelected(false);
            languageItems.add(languageItem);
            i++;

        }
        languageSpinner.setItems(languageNames);

        languageSpinner.selectItemByIndex(Preferences.getSelectedLanguageIndex());
        // The stored primary language is always marked selected, even when pendingKeys lacks its
        // code.
        languageItems.get(Preferences.getSelectedLanguageIndex()).setSelected(true);

        final LanguageAdapter languageAdapter=new LanguageAdapter(getContext());
        final LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        languageList.setLayoutManager(linearLayoutManager);
        languageList.setAdapter(languageAdapter);


        // On a spinner change the new index is stored and selected; the previous item stays
        // selected only if pendingKeys contains its code, and then the whole list is redrawn.
        languageSpinner.setOnSpinnerItemSelectedListener((oldIndex, onValue, newIndex, newItem) -> {

            Preferences.setSelectedLanguageIndex(newIndex);
            languageItems.get(newIndex).setSelected(true);
            languageItems.get(oldIndex).setSelected(SplashActivity.pendingKeys.contains(languageCodes.get(oldIndex)));
            languageAdapter.notifyDataSetChanged();
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // selected language codes joined with "&"
                String languagesUpdate = "";

                // Walks the items in array order, so if the selected items have codes en and fr
                // the string becomes en&fr; with none selected it stays empty.
                for (int i = 0; i < languageItems.size(); i++) {
                    if (languageItems.get(i).isSelected()){
                        if (languagesUpdate.equals("")){
                            languagesUpdate=languageItems.get(i).getCode();
                        }else
                            languagesUpdate=languagesUpdate+"&"+languageItems.get(i).getCode();

                    }
                }
                final ChatApi chatApi= ApiClient.getClient().create(ChatApi.class);
                // Sends the current user id, the joined codes and the code at the spinner's
                // selected index.
                chatApi.updateNonTranslate(UserSession.getUid(),languagesUpdate,languageCodes.get(languageSpinner.getSelectedIndex())).enqueue(new Callback<LanguageInfo>() {
                    @Override
                    public void onResponse(@NonNull Call<LanguageInfo> call, @NonNull Response<LanguageInfo> response) {
                        // Only a reply carrying a non-empty language list replaces pendingKeys and
                        // shows the toast; a null or empty list leaves the known set as it was.
                        if (response.body()!=null && response.body().getLanguageKnown()!=null && !response.body().getLanguageKnown().isEmpty()) {
                            SplashActivity.pendingKeys.clear();
                            int i = 0;
                            while (i < response.body().getLanguageKnown().size()) {
                                SplashActivity.pendingKeys.add(response.body().getLanguageKnown().get(i).getLang());
                                i++;
                            }

                            if (getContext()!=null) {
                                Toast.makeText(getContext(), "Language Update Successfully", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<LanguageInfo> call, @NonNull Throwable throwable) {

                    }
                });
            }
        });


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the spinner's popup so it does not stay open after the fragment is destroyed.
        languageSpinner.dismiss();
    }
}
