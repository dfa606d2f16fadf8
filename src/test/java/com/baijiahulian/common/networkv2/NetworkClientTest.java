package com.baijiahulian.common.networkv2;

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

        TsModel model = manager.postRequest(base + "hubble/time/jindowin/sysTime",
                NetworkRequestBody.createJsonBody("{}"), null, TsModel.class).blockingFirst();

        assertTrue(model.data.sysTime > 0);
        assertTrue(lookedUp.contains("localhost"));
    }
}
