/*
 * Builds one MIME message from a MultiMailSenderInfo bean and hands it to JavaMail's Transport.
 * The caller fills the bean through its setters before the call, and the static sender reads it
 * back through the getters. SMTP host and port come from a system property, and login is attached
 * only when the bean's validate flag is set. Any failure, from address parsing to delivery, is
 * logged and reported as false rather than thrown.
 */
package com.solmedex.omsdk.utils.email;

import com.solmedex.omsdk.utils.LogUtil;

import java.io.File;
import java.net.URI;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Sends an HTML mail with copies and attachments by SMTP. The mail server is the stand-in's mail
 * catcher on this machine: the port after that of the server set by "rrcc.standin". The login and
 * mail go over TLS (STARTTLS) wherever the server offers it.
 */
public class MultiMailsender {

    /**
     * Sends the mail to its receivers with copies to its ccs; false when sending fails.
     */
    public static boolean sendMailtoMultiCC(MultiMailSenderInfo mailInfo) {
        try {
            Properties pro = new Properties();
            URI server = URI.create(System.getProperty("rrcc.standin", "http://127.0.0.1:8650"));
            pro.put("mail.smtp.host", server.getHost());
            pro.put("mail.smtp.port", String.valueOf(server.getPort() + 1));
            // The server is asked for login only when validate is set, matching whether an
            // Authenticator is passed below.
            pro.put("mail.smtp.auth", mailInfo.isValidate() ? "true" : "false");
            pro.put("mail.smtp.starttls.enable", "true");
            // This is a final copy so that the anonymous Authenticator can capture it.
            final MultiMailSenderInfo info = mailInfo;
            // With no Authenticator the session never supplies credentials. Otherwise JavaMail
            // calls this back when the server demands login, and the user name and password are
            // read from the bean at that moment.
            Session session = Session.getInstance(pro, !info.isValidate() ? null : new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(info.getUserName(), info.getPassword());
                }
            });
            Message message = new MimeMessage(session);
            message.setFrom(new InternetAddress(info.getFromAddress()));
            // The receivers array, when set, becomes the TO list. Only when it is null does the
            // single toAddress become the sole recipient.
            message.setRecipients(Message.RecipientType.TO, toAddresses(info.getReceivers(), info.getToAddress()));
            // The CC header is set only when ccs is present; an empty array gives an empty CC
            // list.
            if (info.getCcs() != null) {
                message.setRecipients(Message.RecipientType.CC, toAddresses(info.getCcs(), null));
            }
            message.setSubject(info.getSubject());
            message.setSentDate(new Date());
            // The body is multipart, with the HTML part first, then one part per attachment in
            // array order.
            Multipart multipart = new MimeMultipart();
            MimeBodyPart html = new MimeBodyPart();
            html.setContent(info.getContent(), "text/html; charset=utf-8");
            multipart.addBodyPart(html);
            if (info.getAttachFileNames() != null) {
                for (String name : info.getAttachFileNames()) {
                    MimeBodyPart attachment = new MimeBodyPart();
                    // The part's bytes come from the file at this path; a file that cannot be read
                    // fails the send and lands in the catch.
                    attachment.setDataHandler(new DataHandler(new FileDataSource(name)));
                    // Only the last path segment names the attachment, MIME-encoded so non-ASCII
                    // names survive in the header. For example, "/sdcard/a/report.pdf" is named
                    // "report.pdf".
                    attachment.setFileName(MimeUtility.encodeText(new File(name).getName()));
                    multipart.addBodyPart(attachment);
                }
            }
            message.setContent(multipart);
            // Transport.send connects with the session settings, sends and closes, and it throws
            // when the connection or a recipient is refused.
            Transport.send(message);
            return true;
        } catch (Exception e) {
            // The exception is logged and swallowed, so callers see only false.
            LogUtil.e("sendMailtoMultiCC: " + e);
            return false;
        }
    }

    /**
     * Converts address strings one by one, and InternetAddress throws on a malformed one, which
     * ends the whole send. When list is null, the result holds just first.
     */
    private static Address[] toAddresses(String[] list, String first) throws Exception {
        if (list == null) {
            list = new String[]{first};
        }
        Address[] addresses = new Address[list.length];
        for (int i = 0; i < list.length; i++) {
            addresses[i] = new InternetAddress(list[i]);
        }
        return addresses;
    }

    /**
     * A plain mutable holder; nothing is checked when a value is set, so bad values surface only
     * when sendMailtoMultiCC parses them.
     */
    public static class MultiMailSenderInfo {
        private String mailServerHost;
        private String mailServerPort;
        /**
         * When true, the session both asks the server for login and supplies userName and
         * password.
         */
        private boolean validate;
        private String userName;
        private String password;
        private String fromAddress;
        /**
         * Read only when receivers is null.
         */
        private String toAddress;
        private String subject;
        private String content;
        private String[] receivers;
        private String[] ccs;
        /**
         * Full file paths, each of which becomes one attachment.
         */
        private String[] attachFileNames;

        public void setMailServerHost(String mailServerHost) {
            this.mailServerHost = mailServerHost;
        }

        public void setMailServerPort(String mailServerPort) {
            this.mailServerPort = mailServerPort;
        }

        public boolean isValidate() {
            return validate;
        }

        public void setValidate(boolean validate) {
            this.validate = validate;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getFromAddress() {
            return fromAddress;
        }

        public void setFromAddress(String fromAddress) {
            this.fromAddress = fromAddress;
        }

        public String getToAddress() {
            return toAddress;
        }

        public void setToAddress(String toAddress) {
            this.toAddress = toAddress;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String[] getReceivers() {
            return receivers;
        }

        public void setReceivers(String[] receivers) {
            this.receivers = receivers;
        }

        public String[] getCcs() {
            return ccs;
        }

        public void setCcs(String[] ccs) {
            this.ccs = ccs;
        }

        public String[] getAttachFileNames() {
            return attachFileNames;
        }

        public void setAttachFileNames(String[] attachFileNames) {
            this.attachFileNames = attachFileNames;
        }
    }
}
