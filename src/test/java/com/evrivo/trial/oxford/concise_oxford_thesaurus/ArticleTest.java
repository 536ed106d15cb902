package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldResource;
import com.evrivo.engine.sldTree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The article's tables, images, info and label links, morphology and sound. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    private Start start;
    private WebView web;
    private WebViewClient client;

    @Before
    public void startSample() {
        start = Sample.start(RuntimeEnvironment.getApplication());
        web = (WebView) start.findViewById(R.id.uberset);
        client = shadowOf(web).getWebViewClient();
    }

    /** The page WindowTranslate shows, and the same as text. */
    private String page() {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private String text() {
        return page().replaceAll("(?s)<style>.*?</style>", "").replaceAll("<[^>]*>", "");
    }

    /** Follows the page's link matching the pattern, as the WebView does on a tap. */
    private void follow(String regex) {
        Matcher m = Pattern.compile("window.location='(" + regex + ")'").matcher(page());
        assertTrue(regex + " in " + page(), m.find());
        assertTrue(client.shouldOverrideUrlLoading(web, m.group(1)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The page WebImage shows when started with the intent. */
    private static String webImage(Intent intent) {
        assertEquals(WebImage.class.getName(), intent.getComponent().getClassName());
        WebImage activity = Robolectric.buildActivity(WebImage.class, intent).setup().get();
        return shadowOf(activity.web).getLastLoadDataWithBaseURL().data;
    }

    private static byte[] record(String base, String type, int index) throws Exception {
        sldPRCFile prc = new sldPRCFile();
        prc.open(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), base);
        sldResource res = new sldResource();
        prc.getResource(res, type, index);
        prc.close();
        return Arrays.copyOf(res.data, res.size);
    }

    @Test
    public void tableAndImageOpenInWebImage() throws Exception {
        start.translateWord("big");
        follow("table:/[0-9]+");
        String html = webImage(shadowOf(start).getNextStartedActivity());
        // the table alone; the whole-width cell is a header spanning both columns
        assertTrue(html, html.contains("<th width=\"100%\"  colspan=2>"));
        assertTrue(html, html.replaceAll("<[^>]*>", "").contains("tiny, small, little"));
        assertFalse(html, html.contains("enormous") || html.contains("square"));

        follow("image://[^']*");
        Intent image = shadowOf(start).getNextStartedActivity();
        String url = image.getStringExtra("url");
        assertTrue(url, url.matches("http://localhost:[0-9]+/pic1") && webImage(image).contains("<img src=\"" + url + "\">"));

        // ResourceServer's thread serves the IMAG record at that address; it is stopped after
        Field field = ResourceServer.class.getDeclaredField("server");
        field.setAccessible(true);
        Object server = ResourceServer.getInstance(start.getDictionary().getImageProvider());
        ServerSocketChannel channel = null;
        for (int i = 0; i < 100 && (channel == null || !channel.socket().isBound()); i++, Thread.sleep(50))
            channel = (ServerSocketChannel) field.get(server);
        try {
            assertTrue("port of " + url + " taken", channel.socket().isBound());
            URLConnection http = new URL(url).openConnection();
            http.setConnectTimeout(2000);
            http.setReadTimeout(2000);
            try (InputStream in = http.getInputStream()) {
                assertArrayEquals(record("thes_en", "IMAG", 0), in.readAllBytes());
            }
            // a request that is not GET gets one 404, then the connection ends
            try (Socket socket = new Socket("localhost", channel.socket().getLocalPort())) {
                socket.setSoTimeout(2000);
                socket.getOutputStream().write("HEAD /pic1 HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                assertEquals("HTTP/1.0 404 ERR\n\n", new String(socket.getInputStream().readNBytes(64), StandardCharsets.US_ASCII));
            }
        } finally {
            channel.close();
        }

        // under a word-form block, whose two classes leave the first two style slots empty
        start.translateWord("bigger");
        follow("table:/[0-9]+");
        html = webImage(shadowOf(start).getNextStartedActivity());
        assertTrue(html, html.contains(".tr2{"));
    }

    @Test
    public void infoAndLabelLinksJumpToTheLabel() {
        start.translateWord("glad");
        follow("info:/4101\\?label=informal#Labels");
        assertTrue(ClientState.getTranslatedItem().isAdditionalInfo());
        assertTrue(page(), text().contains("Some words carry a label"));
        assertTrue(page().contains("<a name=\"informal\">"));
        assertFalse("an info page has no title", page().contains("<div class='line title'>"));
        client.onPageFinished(web, WindowTranslate.BASE);
        assertEquals(WindowTranslate.BASE + "#informal", shadowOf(web).getLastLoadedUrl());

        start.translateWord("happy");
        // a link to the word shown is an in-page jump
        assertTrue(page().contains("<a href=\"#s2\">") && page().contains("<a name=\"s2\">"));
        follow("link:/4101\\?label=s1#cheerful");
        assertEquals("cheerful", ClientState.getTranslatedItem().getWord());
        assertTrue(page().contains("<a name=\"s1\">"));
        client.onPageFinished(web, WindowTranslate.BASE);
        assertEquals(WindowTranslate.BASE + "#s1", shadowOf(web).getLastLoadedUrl());
        assertEquals("s1", ClientState.getTranslatedItem().getLabelTag());

        // the word travels encoded once in the link: a word not found comes back as typed
        assertTrue(client.shouldOverrideUrlLoading(web, Start.createWordUri("dict", 4101, 0, "50%").toString()));
        assertEquals("50%", ((EditText) start.findViewById(R.id.windowInput)).getText().toString());
    }

    @Test
    public void additionalEntryWebAddressAndPhoneticEdges() {
        // an info page as the engine hands it over: a phonetic chunk opens it, and one closes it
        // after a line break
        start.translateWord("glad");
        Translation translation = new Translation(start);
        sldInfo info = (sldInfo) start.getDictionary().getInfo();
        sldTree plain = new sldTree(false, false, false, 0, 0, 0, 4), phonetic = new sldTree(false, false, false, 0, 0, 0, 2);
        translation.translate(info, null, null, 3, 3);
        translation.translate(info, phonetic, "ˈhapi".toCharArray(), 1, 3);
        translation.translate(info, plain, " More at www.example.org/labels/informal.\n".toCharArray(), 1, 2);
        translation.translate(info, phonetic, "ˈhapi".toCharArray(), 1, 1);
        translation.translate(info, null, null, 2, 0);
        String html = translation.getHtmlResult().toString();
        assertTrue(html, html.contains("window.location='http://www.example.org/labels/informal'"));
        assertTrue(html, html.substring(html.indexOf("<body>") + 6).trim().startsWith("<img width="));
        assertTrue(html, html.endsWith("/></body></HTML>"));

        // a block split at its mark: the right part holds the characters after the mark
        TranslationBlock block = new TranslationBlock("ab\u0323cd".toCharArray(), plain);
        TranslationBlock right = new TranslationBlock(block, 2);
        assertEquals("cd", new String(right.text, 0, right.lentext));
    }

    @Test
    public void morphologyRowAndBlock() {
        ListView list = start.getListView();
        EditText input = (EditText) start.findViewById(R.id.windowInput);
        input.setText("ran");
        assertEquals(26, list.getAdapter().getCount());
        assertEquals(18, list.getSelectedItemPosition());
        assertEquals("ran", ((WordItem) list.getAdapter().getItem(18)).getWord());
        assertEquals("run", ((WordItem) list.getAdapter().getItem(19)).getWord());
        // a form of a headword: the block before the article, the headword not a link
        list.performItemClick(null, 18, 18);
        assertTrue(text(), text().contains("ran is a form of: run, past tense."));
        assertTrue(text(), text().indexOf("past tense") < text().indexOf("race, sprint"));
        assertFalse(page().contains("lang=10"));

        back();
        input.setText("run");
        assertEquals("a headword gets no row", 25, list.getAdapter().getCount());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // a headword with forms: the block after the article, the forms are links
        assertTrue(text(), text().indexOf("race, sprint") < text().indexOf("run is a form of: run, past participle."));
        assertTrue(page().contains("window.location='dict:/4101?lang=10#run'"));

        back();
        input.setText("best");
        assertEquals(26, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        // a form of no headword: the block alone
        assertTrue(text(), text().contains("best is a form of: good, superlative."));
        assertFalse(text(), text().contains("adjective"));
        assertEquals(0, ClientState.getTranslatedItem().getMorpho().getTranslationState());

        back();
        input.setText("xyzzy");
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void soundFromArticleAndList() throws Exception {
        // a file descriptor's data source is the file's bytes; the player knows the two tones
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                return new String(new FileInputStream(fd).readAllBytes(), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        byte[] big = record("thes_en_snd", "WAVE", 0), happy = record("thes_en_snd", "WAVE", 2);
        ShadowMediaPlayer.addMediaInfo(source(big), new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.addMediaInfo(source(happy), new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);

        start.translateWord("big");
        follow("sound:/4101\\?id=0");
        assertArrayEquals(big, Files.readAllBytes(new File(start.getCacheDir(), "soundCache/thes_en_snd_0.wav").toPath()));
        assertEquals(source(big), player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());

        // the list row's button: the progress while the sound plays
        back();
        ((EditText) start.findViewById(R.id.windowInput)).setText("happy");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = start.getListView();
        View row = list.getChildAt(list.getSelectedItemPosition() - list.getFirstVisiblePosition());
        ViewHolderList holder = (ViewHolderList) row.getTag();
        assertEquals("happy", holder.text.getText().toString());
        holder.icon.performClick();
        assertEquals(source(happy), player[0].getDataSource());
        assertEquals(View.VISIBLE, holder.mWait.getVisibility());
        assertEquals(View.GONE, holder.icon.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, holder.mWait.getVisibility());
        assertEquals(View.VISIBLE, holder.icon.getVisibility());
    }

    private static DataSource source(byte[] bytes) {
        return DataSource.toDataSource(new String(bytes, StandardCharsets.ISO_8859_1));
    }
}
