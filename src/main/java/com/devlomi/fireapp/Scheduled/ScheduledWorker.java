/*
 * Runs a scheduled message send in the background. It reads the text, target user id, a relation
 * label and an AI flag from the worker's input data, then builds an outgoing message for that
 * user. With the AI flag set, it first asks the OpenAI completions endpoint for a reworded text.
 * It falls back to the original text when the response has no choices or the call fails. Every
 * path ends by passing the built message's id and chat id to ServiceIntents.sendNetworkRequest.
 */
package com.devlomi.fireapp.Scheduled;

import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.Message;

import app.util.MessageSender;
import app.chat.support.ChatRepository;
import app.util.ServiceIntents;
import app.util.Preferences;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.resources.ApiResponse;
import app.resources.Choice;
import app.resources.OpenAiService;

import app.network.OpenAiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduledWorker extends Worker {


    public ScheduledWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    /**
     * Only forwards the message id and chat id to ServiceIntents.sendNetworkRequest; nothing else
     * happens here.
     */
    private void showNotification(Context context, String messageId, String userId) {
        ServiceIntents.sendNetworkRequest(context, messageId, userId);

    }


    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        //Taking input from the data
        String text = getInputData().getString("message");
        // The input keys must match those written when the work was enqueued; a missing string key
        // reads as null, and a missing aiEnable defaults to false.
        String messageSenderId = getInputData().getString("userId");
        String textReplaceId = getInputData().getString("relationStatus");
        boolean aiEnable = getInputData().getBoolean("aiEnable", false);


        // The user is looked up once and captured by both callbacks, so every branch builds the
        // message for the same user.
        User user = ChatRepository.getInstance().getUserByUid(messageSenderId);
        if (aiEnable) {
            // The user's text and relation label are embedded in a fixed English instruction that
            // is sent as the prompt.
            String gptMessagePrompt = "Message content is " + text + " and relation status or relation nick name is " + textReplaceId + " PLease generate unique message or quotes for this";
            String[] wordsArray = gptMessagePrompt.split("\\s+");
            String[] linesArray = gptMessagePrompt.split("\n");
            // Rough token estimate: word count plus line count. For text "Happy birthday" and
            // relation "Mom", the prompt has 22 words and 1 line, giving 23, so max_tokens is 40 +
            // 23 + 5 = 68.
            int promptTokens = wordsArray.length + linesArray.length;
            Map<String, Object> data = new ArrayMap<>();
            data.put("model", "gpt-3.5-turbo-instruct");
            data.put("prompt", gptMessagePrompt);
            data.put("temperature", 0);
            data.put("max_tokens", 40 + promptTokens + 5);
            data.put("top_p", 1);
            data.put("frequency_penalty", 0.0);
            data.put("presence_penalty", 0.0);
            OpenAiService service = OpenAiClient.getInstance().create(OpenAiService.class);
            CountDownLatch sendLatch = new CountDownLatch(1);
            // The API key is read from Preferences at send time and sent as a Bearer token.
            service.createCompletion("Bearer " + Preferences.getChatGptApiKey(), "application/json", data).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    ApiResponse apiResponse = response.body();
                    Message message;
                    // A null body or a null choices list takes the fallback branch, which sends
                    // the original text unchanged.
                    if (apiResponse != null && apiResponse.getChoices() != null && !apiResponse.getChoices().isEmpty()) {
                        Choice choices = (Choice) apiResponse.getChoices().get(0);
                        // Only the first choice is used, and its text is trimmed of surrounding
                        // whitespace before it becomes both the text and the reply id.
                        String reply = choices.getText().trim();
                         message = new MessageSender.MessageBuilder(user, 1)
                                .setQuotedMessage(null)
                                .setText(reply)
                                .setReplyId(reply)
                                .build();
                    } else {
                         message = new MessageSender.MessageBuilder(user, 1)
                                .setQuotedMessage(null)
                                .setText(text)
                                .setReplyId(text)
                                .build();
                    }


                    showNotification(getApplicationContext(), message.getMessageIdValue(), message.getChatId());
                    sendLatch.countDown();
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                    // A network failure also falls back to the original text, so the scheduled
                    // message is still sent.
                    Message message = new MessageSender.MessageBuilder(user, 1)
                            .setQuotedMessage(null)
                            .setText(text)
                            .setReplyId(text)
                            .build();
                    showNotification(getApplicationContext(), message.getMessageIdValue(), message.getChatId());
                    sendLatch.countDown();
                }
            });
            try {
                sendLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

        } else {
            Message message = new MessageSender.MessageBuilder(user, 1)
                    .setQuotedMessage(null)
                    .setText(text)
                    .setReplyId(text)
                    .build();
            showNotification(getApplicationContext(), message.getMessageIdValue(), message.getChatId());
        }
        return ListenableWorker.Result.success();
    }
}
