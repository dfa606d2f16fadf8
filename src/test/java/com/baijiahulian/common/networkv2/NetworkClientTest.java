/*
 * Robolectric test of NetworkClient through RxNetRequestManager against a local backend. A Gson
 * JsonAdapter turns bodies into models, and a lookup hook records each hostname the client
 * resolves. A blocking JSON POST must be parsed into TsModel and resolved through that hook. Then
 * a multipart upload must report progress up to the body's full length and deliver a response.
 */
package com.baijiahulian.common.networkv2;

import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.valravia.hubble.sdk.model.TsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @Test
    public void rxRequestGoesThroughTheClientsDnsAndIsReadIntoTheModel() throws Exception {
        String base = LocalBackend.start();
        // Synchronized because the client may call the lookup hook from a thread other than the
        // test's.
        List<String> lookedUp = Collections.synchronizedList(new ArrayList<>());
        NetworkClient client = new NetworkClient.NetworkClientBuilder()
                .setCacheDir(RuntimeEnvironment.getApplication().getCacheDir())
                .setCachePolicy(new com.baijiahulian.common.networkv2.cookie.NetworkApi() {
                    @Override
                    public List<InetAddress> lookup(String hostname) throws java.net.UnknownHostException {
                        lookedUp.add(hostname);
                        return okhttp3.Dns.SYSTEM.lookup(hostname);
                    }
                })
                .build();
        RxNetRequestManager manager = new RxNetRequestManager(client, new JsonAdapter() {
            @Override
            public <T> T jsonStringToModel(Class<T> cls, String jsonStr) {
                return new Gson().fromJson(jsonStr, cls);
            }
        });

        // blockingFirst holds the test thread until the first model arrives or the request fails.
        TsModel model = manager.postRequest(base + "hubble/time/jindowin/sysTime",
                NetworkRequestBody.createJsonBody("{}"), null, TsModel.class).blockingFirst();

        assertTrue(model.data.sysTime > 0);
        // Shows that the request resolved its host through this client's hook rather than some
        // other resolver.
        assertTrue(lookedUp.contains("localhost"));

        // An upload reports its bytes against the body's whole length, then the answer.
        java.io.File file = java.io.File.createTempFile("upload", ".png");
        // The file holds 20,000 zero bytes, a known size to compare progress against.
        java.nio.file.Files.write(file.toPath(), new byte[20_000]);
        final List<long[]> progress = Collections.synchronizedList(new ArrayList<>());
        final java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
        NetworkRequestBody body = NetworkRequestBody.createMultipartBody(Collections.singletonMap("token", "t"),
                "Filedata", file, NetworkRequestBody.MEDIA_TYPE);
        // onFailure does nothing, so a failed upload never releases the latch; the await then
        // times out and the assertion fails.
        manager.uploadFile(base + "applog/logan/upload.json", body).subscribe("tag", new ProgressListener2() {
            @Override
            public void onProgress(long done, long total) {
                progress.add(new long[]{done, total});
            }

            @Override
            public void onFailure(okhttp3.Call call, NetworkException exception) {
            }

            @Override
            public void onResponse(okhttp3.Call call, NetworkResponse response) {
                answered.countDown();
            }
        });
        assertTrue(answered.await(Waits.BOUND_MS, java.util.concurrent.TimeUnit.MILLISECONDS));
        long[] last = progress.get(progress.size() - 1);
        // The total is larger than 20,000 because the multipart boundaries, headers and token
        // field add bytes around the file.
        assertTrue(last[1] > 20_000);
        // The last report has done equal to total, which shows the whole body was sent.
        org.junit.Assert.assertEquals(last[1], last[0]);
    }
}
