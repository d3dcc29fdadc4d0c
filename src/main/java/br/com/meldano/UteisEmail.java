/*
 * Builds and sends HTML emails with inline images and attachments, through either Apache Commons
 * Email or JavaMail. A caller fills a UteisEmail with the server, port, login, recipients, body,
 * images and attachments, then passes one or more instances to sendEmailApache or sendEmailJavax.
 * Both methods check the same fields and build a multipart through gerarImgCID and
 * gerarAnexoEmail. They then send the message and can delete the attachment files on disk. The
 * Javax path keeps one SMTP connection open for the whole batch, while the Apache path sends each
 * email on its own.
 */
package br.com.meldano;

import com.sun.mail.util.MailSSLSocketFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.mail.HtmlEmail;

/**
 * Classe utilizada para envio de emails
 */
public class UteisEmail {

    /**
     * Inline image bytes, paired by index with imgCID; gerarImgCID reads imgCID[i] for each
     * imgByte[i], so imgCID must have at least as many entries.
     */
    private byte[][] imgByte;
    private String[] imgCID;
    /**
     * Login pair: index 0 is the user name and index 1 the password. Both send methods require
     * exactly two entries, and index 0 also becomes the sender when emailFrom is empty.
     */
    private String[] autentication;
    private String emailFrom;
    private String msg = "";
    private String[] emailTo;
    private String[] emailCc;
    private String[] emailBcc;
    private String assunto = "";
    private String smtp;
    private int port;
    /**
     * Attachment contents; when non-null these are attached and fileAnexoDest is not read for
     * attachments, though it is still used for deletion.
     */
    private byte[][] fileAnexo;
    private String[] fileAnexoDest;
    /**
     * Names for the fileAnexo entries, indexed by the count of non-empty attachments already
     * added; each name's extension also sets that part's MIME type.
     */
    private String[] fileAnexoName;
    /**
     * When true, every path in fileAnexoDest is deleted after a send returns, whether or not those
     * files were the ones attached.
     */
    private boolean deleteAnexo;
    /**
     * Zero or less keeps the library default; the Apache path uses it as the socket connection
     * timeout and the Javax path as mail.smtp.timeout.
     */
    private int timeout;
    /**
     * SSL opens the socket already encrypted; TLS, on by default, asks the server to upgrade a
     * plain connection with STARTTLS.
     */
    private boolean SSL;
    private boolean TLS = true;
    private String log;

    public enum EmailAPI {
        JAVAX,
        APACHE
    }

    /**
     * Função para enviar emails utilizando o apache API
     *
     * @param listEmail Array de Objeto UteisEmail
     * @throws java.lang.Exception Caso qualquer problema ocorra
     */
    public static void sendEmailApache(UteisEmail... listEmail) throws Exception {
        // A null or empty argument sends nothing and returns without error.
        if (listEmail == null || listEmail.length == 0) {
            return;
        }
        // Emails go out one at a time in array order; an exception on any of them ends the loop,
        // so earlier ones are already sent and later ones are not.
        for (UteisEmail email : listEmail) {
            HtmlEmail apacheEmail = new HtmlEmail();
            if (email.getAutentication() == null || email.getAutentication().length != 2) {
                throw new Exception("Autenticacao vazio");
            }
            // The port must be positive; zero, the field's default, counts as missing.
            if (email.getSmtp() == null || email.getSmtp().isEmpty() || email.getPort() <= 0) {
                throw new Exception("Smtp vazio");
            }
            // At least one of To, Cc or Bcc must be a non-empty array; the entries themselves are
            // not looked at here.
            if ((email.getEmailTo() == null || email.getEmailTo().length == 0) && (email.getEmailCc() == null || email.getEmailCc().length == 0)
                    && (email.getEmailBcc() == null || email.getEmailBcc().length == 0)) {
                throw new Exception("Destinatario vazio");
            }
            apacheEmail.setHostName(email.getSmtp());

            apacheEmail.setSmtpPort(email.getPort());

            apacheEmail.setSSLOnConnect(email.isSSL());

            apacheEmail.setStartTLSEnabled(email.isTLS());

            // On SSL or STARTTLS connections the certificate's host name is checked against smtp.
            apacheEmail.setSSLCheckServerIdentity(true);

            if (email.getTimeout() > 0) {
                apacheEmail.setSocketConnectionTimeout(email.getTimeout());
            }

            apacheEmail.setAuthentication(email.getAutentication()[0], email.getAutentication()[1]);
            // The sender defaults to the login user and is written back onto the object, so a
            // later send of the same instance keeps that value.
            if (email.getEmailFrom() == null || email.getEmailFrom().isEmpty()) {
                email.setEmailFrom(email.getAutentication()[0]);
            }
            apacheEmail.setFrom(email.getEmailFrom());
            apacheEmail.setSubject(email.getAssunto());

            // Only the first To address goes to TO, and it is not trimmed; any further To entries
            // are trimmed and added as CC. A missing or blank To leaves Cc and Bcc alone.
            if (email.getEmailTo() != null && email.getEmailTo().length > 0 && !email.getEmailTo()[0].trim().isEmpty()) {
                apacheEmail.addTo(email.getEmailTo()[0]);
            }
            for (int i = 1; email.getEmailTo() != null && i < email.getEmailTo().length; i++) {
                if (!email.getEmailTo()[i].trim().isEmpty()) {
                    String e = email.getEmailTo()[i].trim();
                    if (!e.isEmpty()) {
                        apacheEmail.addCc(e);
                    }
                }
            }

            if (email.getEmailCc() != null) {
                for (int i = 0; i < email.getEmailCc().length; i++) {
                    String e = email.getEmailCc()[i].trim();
                    if (!e.isEmpty()) {
                        apacheEmail.addCc(e);
                    }
                }
            }

            if (email.getEmailBcc() != null) {
                for (int i = 0; i < email.getEmailBcc().length; i++) {
                    String e = email.getEmailBcc()[i].trim();
                    if (!e.isEmpty()) {
                        apacheEmail.addBcc(e);
                    }
                }
            }

            // Parts go in a fixed order: inline images, then the HTML body, then attachments; a
            // MimeMultipart built with no arguments has the mixed subtype.
            MimeMultipart multPart = new MimeMultipart();
            BodyPart[] imgPart = gerarImgCID(email);
            if (imgPart != null) {
                for (BodyPart body : imgPart) {
                    multPart.addBodyPart(body);
                }
            }
            MimeBodyPart part = new MimeBodyPart();
            // msg is placed between html and body tags as given, so it should be an HTML fragment
            // rather than a full document.
            part.setContent("<html><body>" + email.getMsg() + "</body></html>", "text/html; charset=UTF-8");
            multPart.addBodyPart(part);
            gerarAnexoEmail(multPart, email);

            apacheEmail.addPart(multPart);

            apacheEmail.setSentDate(new Date());

            apacheEmail.send();
            // Deletion runs only after send returns; a failed send throws first and leaves the
            // files in place. The result of each delete is ignored.
            if (email.isDeleteAnexo() == true) {
                if (email.getFileAnexoDest() != null) {
                    for (String anexo : email.getFileAnexoDest()) {
                        new File(anexo).delete();
                    }
                }
            }
        }
    }

    /**
     * Função para enviar emails utilizando a API javax.mail
     *
     * @param listEmail Array de Objeto UteisEmail
     * @throws java.lang.Exception Caso qualquer problema ocorra
     */
    public static void sendEmailJavax(UteisEmail... listEmail) throws Exception {
        if (listEmail == null || listEmail.length == 0) {
            return;
        }
        // One transport serves the whole batch: it is opened while handling the first email and
        // reused, so later emails travel over the first email's server, port and login.
        Transport transport = null;
        try {
            for (UteisEmail email : listEmail) {
                if (email.getAutentication() == null || email.getAutentication().length != 2) {
                    throw new Exception("Autenticacao vazio");
                }
                if (email.getSmtp() == null || email.getSmtp().isEmpty() || email.getPort() <= 0) {
                    throw new Exception("Smtp vazio");
                }
                // Unlike the Apache path, a To array whose first entry is blank counts here as
                // having no To at all.
                if ((email.getEmailTo() == null || email.getEmailTo().length == 0 || email.getEmailTo()[0].trim().isEmpty())
                        && (email.getEmailCc() == null || email.getEmailCc().length == 0)
                        && (email.getEmailBcc() == null || email.getEmailBcc().length == 0)) {
                    throw new Exception("Destinatario vazio");
                }
                // The JVM's properties are read as defaults and keep none of these settings.
                Properties properties = new Properties(System.getProperties());
                properties.put("mail.smtp.starttls.enable", email.isTLS() == true ? "true" : "false");
                properties.put("mail.transport.protocol", "smtp");
                properties.put("mail.smtp.host", email.getSmtp());
                properties.put("mail.smtp.port", email.getPort());
                properties.put("mail.smtp.ssl.checkserveridentity", "true");

                if (email.getTimeout() > 0) {
                    properties.put("mail.smtp.timeout", email.getTimeout() + "");
                }

                // With SSL the socket is created encrypted from the start on the given port, and
                // fallback false stops JavaMail from retrying with a plain socket.
                if (email.isSSL()) {
                    MailSSLSocketFactory sf = new MailSSLSocketFactory();
                    properties.put("mail.smtp.ssl.socketFactory", sf);
                    properties.put("mail.imaps.ssl.socketFactory", sf);
                    properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    properties.put("mail.smtp.socketFactory.fallback", "false");
                    properties.put("mail.smtp.socketFactory.port", email.getPort() + "");
                }

                Authenticator authenticator = null;
                if (email.getAutentication() == null) {
                    properties.put("mail.smtp.auth", "false");
                }
                if (email.getAutentication() != null) {
                    properties.put("mail.user", email.getAutentication()[0]);
                    properties.put("mail.password", email.getAutentication()[1]);
                    properties.put("mail.smtp.auth", "true");
                    // The session asks this object for credentials when it needs them, reading the
                    // array at that moment rather than when the object is built.
                    authenticator = new Authenticator() {
                    	@Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(email.getAutentication()[0], email.getAutentication()[1]);
                        }
                    };
                }

                Session session;
                if (authenticator != null) {
                    session = Session.getInstance(properties, authenticator);
                } else {
                    session = Session.getInstance(properties);
                }

                // Only the first pass connects; later passes skip this and send over the
                // connection already open.
                if (transport == null) {
                    transport = session.getTransport("smtp");
                    transport.connect(email.getSmtp(), email.getPort(), email.getAutentication()[0], email.getAutentication()[1]);
                }

                MimeMessage javaxEmail = new MimeMessage(session);
                if (email.getEmailFrom() == null || email.getEmailFrom().isEmpty()) {
                    email.setEmailFrom(email.getAutentication()[0]);
                }
                javaxEmail.setFrom(new InternetAddress(email.getEmailFrom()));
                javaxEmail.setSubject(email.getAssunto());

                // Only the first To address is sent as TO, and it is not trimmed; any further To
                // entries are trimmed and sent as CC. A missing or blank To leaves Cc and Bcc alone.
                if (email.getEmailTo() != null && email.getEmailTo().length > 0 && !email.getEmailTo()[0].trim().isEmpty()) {
                    javaxEmail.setRecipient(Message.RecipientType.TO, new InternetAddress(email.getEmailTo()[0]));
                }
                for (int i = 1; email.getEmailTo() != null && i < email.getEmailTo().length; i++) {
                    String e = email.getEmailTo()[i].trim();
                    if (!e.isEmpty()) {
                        javaxEmail.addRecipient(Message.RecipientType.CC, new InternetAddress(e));
                    }
                }
                if (email.getEmailCc() != null) {
                    for (int i = 0; i < email.getEmailCc().length; i++) {
                        String e = email.getEmailCc()[i].trim();
                        if (!e.isEmpty()) {
                            javaxEmail.addRecipient(Message.RecipientType.CC, new InternetAddress(e));
                        }
                    }
                }

                if (email.getEmailBcc() != null) {
                    for (int i = 0; i < email.getEmailBcc().length; i++) {
                        String e = email.getEmailBcc()[i].trim();
                        if (!e.isEmpty()) {
                            javaxEmail.addRecipient(Message.RecipientType.BCC, new InternetAddress(e));
                        }
                    }
                }

                MimeMultipart multPart = new MimeMultipart();
                BodyPart[] imgPart = gerarImgCID(email);
                if (imgPart != null) {
                    for (BodyPart body : imgPart) {
                        multPart.addBodyPart(body);
                    }
                }
                BodyPart part = new MimeBodyPart();
                part.setContent("<html><body>" + email.getMsg() + "</body></html>", "text/html; charset=UTF-8");
                multPart.addBodyPart(part);
                gerarAnexoEmail(multPart, email);

                javaxEmail.setContent(multPart);
                javaxEmail.setSentDate(new Date());

                // getAllRecipients gathers TO, CC and BCC, so Bcc addresses get the mail, while
                // MimeMessage leaves the Bcc header out of the message it writes.
                transport.sendMessage(javaxEmail, javaxEmail.getAllRecipients());
                if (email.isDeleteAnexo() == true) {
                    if (email.getFileAnexoDest() != null) {
                        for (String anexo : email.getFileAnexoDest()) {
                            new File(anexo).delete();
                        }
                    }
                }
            }
        } finally {
            // Errors from close, including the one raised when no transport was opened, are
            // swallowed so they do not replace an exception thrown from the loop.
            try {
                transport.close();
            } catch (@SuppressWarnings("unused") Exception e) {
            }
        }
    }

    /**
     * Builds one inline part per image and returns null when there are none. Each part is labelled
     * image/jpg whatever its bytes, and its Content-ID is the matching imgCID in angle brackets.
     * For example, imgCID[0] = logo gives Content-ID <logo>, which the HTML reaches as cid:logo.
     */
    private static BodyPart[] gerarImgCID(UteisEmail email) throws MessagingException, IOException {
        if (email.getImgByte() != null) {
            MimeBodyPart[] part = new MimeBodyPart[email.getImgByte().length];
            for (int i = 0; i < email.getImgByte().length; i++) {
                byte[] bs = email.getImgByte()[i];
                DataSource handler = new ByteArrayDataSource(bs, "image/jpg");
                part[i] = new MimeBodyPart();
                part[i].setDataHandler(new DataHandler(handler));
                part[i].setContentID("<" + email.getImgCID()[i] + ">");
                part[i].setDisposition(MimeBodyPart.INLINE);
            }
            return part;
        }
        return null;
    }

    /**
     * A missing name or an unreadable attachment throws, so the send fails and no file is deleted.
     */
    private static void gerarAnexoEmail(MimeMultipart multPart, UteisEmail email) throws MessagingException {
        // Bytes in fileAnexo win; fileAnexoDest is read for attachments only when fileAnexo is
        // null.
        byte[][] btyAnexos = email.getFileAnexo();
        if (btyAnexos != null) {
            int idx = 0;
            for (byte[] btyanx : btyAnexos) {
                // Null or empty entries are skipped without advancing idx, so names follow the
                // sent attachments: for fileAnexo {a, empty, b}, a gets fileAnexoName[0] and b
                // gets fileAnexoName[1].
                if (btyanx == null || btyanx.length == 0) {
                    continue;
                }
                // Without names the type is application/x-any; with names it is application/
                // followed by whatever UteisFile.getFileExtension returns for that name.
                String fileType = "x-any";
                if (email.getFileAnexoName() != null) {
                    fileType = UteisFile.getFileExtension(email.getFileAnexoName()[idx]);
                }
                DataSource anexo = new ByteArrayDataSource(btyanx, "application/" + fileType);
                BodyPart part = new MimeBodyPart();
                part.setDataHandler(new DataHandler(anexo));
                if (email.getFileAnexoName() != null) {
                    part.setFileName(email.getFileAnexoName()[idx]);
                }
                multPart.addBodyPart(part);
                idx++;
            }
        } else if (email.getFileAnexoDest() != null) {
            for (String fAnexo : email.getFileAnexoDest()) {
                File f = new File(fAnexo);
                // Paths that do not exist or that name a directory are skipped without error; each
                // attachment is named after the file's last path segment.
                if (f.exists() && !f.isDirectory()) {
                    DataSource anexo = new FileDataSource(f);
                    BodyPart part = new MimeBodyPart();
                    part.setFileName(f.getName());
                    part.setDataHandler(new DataHandler(anexo));
                    multPart.addBodyPart(part);
                }
            }
        }
    }

    public String getEmailFrom() {
        return emailFrom;
    }

    public void setEmailFrom(String emailFrom) {
        this.emailFrom = emailFrom;
    }

    public String[] getEmailBcc() {
        return emailBcc;
    }

    public void setEmailBcc(String... emailBcc) {
        this.emailBcc = emailBcc;
    }

    public String[] getAutentication() {
        return autentication;
    }

    public void setAutentication(String... autentication) {
        // An empty user name clears the whole pair to null, which makes both send methods throw
        // Autenticacao vazio; at least one argument is required because index 0 is read.
        if ("".equals(autentication[0])) {
            autentication = null;
        }
        this.autentication = autentication;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String[] getEmailTo() {
        return emailTo;
    }

    public void setEmailTo(String... emailTo) {
        this.emailTo = emailTo;
    }

    public String getAssunto() {
        return assunto;
    }

    public void setAssunto(String assunto) {
        this.assunto = assunto;
    }

    public String getSmtp() {
        return smtp;
    }

    public void setSmtp(String smtp) {
        this.smtp = smtp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public byte[][] getFileAnexo() {
        return fileAnexo;
    }

    public void setFileAnexo(byte[]... fileAnexo) {
        this.fileAnexo = fileAnexo;
    }
    
    /**
     * Wraps a single attachment as a one-element array, replacing any attachments set before.
     */
    public void setFileAnexo(byte[] fileAnexo) {
        setFileAnexo(new byte[][] {fileAnexo});
    }

    /**
     * Appends by copying into an array one element longer, so each call copies the whole list; the
     * first call creates a one-element array.
     */
    public void addAnexo(byte[] fileAnexo) {
        if (this.fileAnexo == null) {
            this.fileAnexo = new byte[][]{fileAnexo};
            return;
        }
        int sz = this.fileAnexo.length;
        this.fileAnexo = Arrays.copyOf(this.fileAnexo, sz + 1);
        this.fileAnexo[sz] = fileAnexo;
    }

    public String[] getFileAnexoDest() {
        return fileAnexoDest;
    }

    public void setFileAnexoDest(String... fileAnexoDest) {
        this.fileAnexoDest = fileAnexoDest;
    }

    public String[] getFileAnexoName() {
        return fileAnexoName;
    }

    public void setFileAnexoName(String... fileAnexoName) {
        this.fileAnexoName = fileAnexoName;
    }

    public String[] getEmailCc() {
        return emailCc;
    }

    public void setEmailCc(String... emailCc) {
        this.emailCc = emailCc;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isDeleteAnexo() {
        return deleteAnexo;
    }

    public void setDeleteAnexo(boolean deleteAnexo) {
        this.deleteAnexo = deleteAnexo;
    }

    public boolean isTLS() {
        return TLS;
    }

    public void setTLS(boolean TLS) {
        this.TLS = TLS;
    }

    public boolean isSSL() {
        return SSL;
    }

    public void setSSL(boolean SSL) {
        this.SSL = SSL;
    }

    public byte[][] getImgByte() {
        return imgByte;
    }

    /**
     * Pairs with addImgCID: the two must be called in the same order so that image i and
     * Content-ID i match.
     */
    public void addImgByte(byte[] imgByte) {
        if (this.imgByte == null) {
            this.imgByte = new byte[][]{imgByte};
            return;
        }
        this.imgByte = Arrays.copyOf(this.imgByte, this.imgByte.length + 1);
        this.imgByte[this.imgByte.length - 1] = imgByte;

    }

    public void setImgByte(byte[]... imgByte) {
        this.imgByte = imgByte;
    }

    public String[] getImgCID() {
        return imgCID;
    }

    /**
     * Grows the Content-ID list by one in the same way addImgByte grows the images.
     */
    public void addImgCID(String imgCID) {
        if (this.imgCID == null) {
            this.imgCID = new String[]{imgCID};
            return;
        }
        this.imgCID = Arrays.copyOf(this.imgCID, this.imgCID.length + 1);
        this.imgCID[this.imgCID.length - 1] = imgCID;

    }

    public void setImgCID(String... imgCID) {
        this.imgCID = imgCID;
    }

    /**
     * Builds a new instance and fills it from email through UteisMetodos.copyAttributes.
     */
    public static UteisEmail clone(UteisEmail email) {
        UteisEmail clone = new UteisEmail();
        UteisMetodos.copyAttributes(email, clone);
        return clone;
    }
    
}
