/*
 * Sends feedback mail through MultiMailsender and checks it by reading the mail back from the
 * StandinServer's received list. The feedback helper builds one sender info with a login, one
 * receiver, one CC and a short body. One test adds a photo attachment and inspects the resulting
 * multipart; the other breaks the rrcc.standin address and expects false.
 */
package com.solmedex.omsdk.utils.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmedex.standin.StandinServer;

import java.io.File;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiMailsenderTest {

    /**
     * Each call returns a new info object, so a test can add attachments without touching
     * another's.
     */
    private static MultiMailsender.MultiMailSenderInfo feedback(String subject) {
        MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
        mailInfo.setMailServerHost("smtp.exmail.qq.com");
        mailInfo.setMailServerPort("25");
        mailInfo.setValidate(true);
        mailInfo.setUserName("feedback@mail.example");
        mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");
        mailInfo.setFromAddress("feedback@mail.example");
        mailInfo.setToAddress("feedback@mail.example");
        mailInfo.setSubject(subject);
        mailInfo.setContent("the app crashed<br>twice");
        mailInfo.setReceivers(new String[]{"feedback@mail.example"});
        mailInfo.setCcs(new String[]{"boss@mail.example"});
        return mailInfo;
    }

    @Test
    public void feedbackWithPhotoReachesTheMailCatcher() throws Exception {
        StandinServer server = StandinServer.ensureStarted();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        MultiMailsender.MultiMailSenderInfo mailInfo = feedback("rrcc - android 闪退 意见反馈");
        mailInfo.setAttachFileNames(new String[]{photo.getPath()});

        assertTrue(MultiMailsender.sendMailtoMultiCC(mailInfo));

        MimeMessage mail = null;
        // Picks the mail by subject and keeps the last match; if none arrived, mail stays null and
        // the next line throws.
        for (MimeMessage m : server.receivedMails()) {
            if (m.getSubject().equals("rrcc - android 闪退 意见反馈")) {
                mail = m;
            }
        }
        assertEquals("boss@mail.example", mail.getRecipients(Message.RecipientType.CC)[0].toString());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // Two parts: the body text first, then the attachment, whose file name is the temp file's
        // name.
        assertEquals(2, parts.getCount());
        assertTrue(((String) parts.getBodyPart(0).getContent()).contains("twice"));
        assertEquals(photo.getName(), parts.getBodyPart(1).getFileName());
    }

    @Test
    public void noMailServerGivesFalse() throws Exception {
        StandinServer.ensureStarted();
        String standin = System.getProperty("rrcc.standin");
        // Port 1 on localhost has no listener, so sending fails; sendMailtoMultiCC must report
        // that as false instead of throwing, and the finally block puts the old address back for
        // later tests.
        System.setProperty("rrcc.standin", "http://127.0.0.1:1");
        try {
            assertFalse(MultiMailsender.sendMailtoMultiCC(feedback("lost")));
        } finally {
            System.setProperty("rrcc.standin", standin);
        }
    }
}
