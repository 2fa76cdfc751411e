/*
 * Chains three ApiClient calls against the local StandinServer: list the music types for one code,
 * search the first type's materials, then download the first material's file into app storage.
 * Each step waits on its own Answer and feeds its data to the next, and the downloaded bytes must
 * equal the file the server holds.
 */
package com.solmedex.omsdk.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.net.beans.SearchScTypeBean;
import com.solmedex.standin.StandinServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final ApiClient client = ApiClient.getInstance();
    private StandinServer server;

    @Before
    public void setUp() throws Exception {
        server = StandinServer.ensureStarted();
    }

    @Test
    public void musicTypeIsSearchedAndItsMaterialDownloaded() throws Exception {
        Answer types = new Answer();
        client.querySclbByType("SFL012", types);
        SearchScTypeBean.DataBean type = types.<SearchScTypeBean>await().data.get(0);
        assertEquals("Calm music", type.type_name);

        Answer search = new Answer();
        client.queryStation(type.type_id, "SFL012", "ptvip", 1, search);
        SearchScBean.DataListBean material = search.<SearchScBean>await().data.list.get(0);

        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "m.mp3");
        Answer download = new Answer();
        client.downloadFile(material.file_path, target.getPath(), download);
        assertEquals(true, download.await());
        // The server's copy is looked up by the part of file_path from "asset/sc/" on, dropping
        // whatever precedes it in the URL; without that marker indexOf gives -1 and substring
        // throws.
        assertArrayEquals(server.file(material.file_path.substring(material.file_path.indexOf("asset/sc/"))), Files.readAllBytes(target.toPath()));
    }
}
