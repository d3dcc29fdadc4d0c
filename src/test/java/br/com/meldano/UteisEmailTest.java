/*
 * Sends mail through both UteisEmail paths, javax and Apache, to an in-process GreenMail SMTP
 * server and checks what arrives there. Each test gets a fresh server on a free local port: start
 * builds it and stop shuts it down. email builds a valid base message aimed at that server, and
 * twoMessages adds recipients, an inline image and attachments. sendsBothMessages runs the same
 * checks for either sender, passed as a method reference through Sender. part reads body parts in
 * order, whichever library built the message.
 */
package br.com.meldano;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class UteisEmailTest {

    /**
     * A new server is built for each test, so getReceivedMessages counts only the current test's
     * deliveries.
     */
    private GreenMail greenMail;
    private int port;

    @BeforeEach
    void start() throws Exception {
        // Binding port 0 makes the OS pick a free port, and the socket closes before GreenMail
        // binds the same port, so no fixed SMTP port has to be free.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The login and password match what email passes to setAutentication, so authenticated
        // sends are accepted.
        greenMail.setUser("user@localhost", "user@localhost", "pw");
        greenMail.start();
    }

    @AfterEach
    void stop() {
        greenMail.stop();
    }

    private UteisEmail email(String assunto) {
        UteisEmail email = new UteisEmail();
        email.setAutentication("user@localhost", "pw");
        email.setSmtp("127.0.0.1");
        email.setPort(port);
        email.setEmailTo("a@localhost");
        email.setAssunto(assunto);
        // The cid:logo reference matches the CID that twoMessages gives the inline image.
        email.setMsg("<p>Olá</p><img src=\"cid:logo\">");
        return email;
    }

    private UteisEmail[] twoMessages() throws Exception {
        UteisEmail first = email("Primeiro");
        // The second address carries spaces; sendsBothMessages expects it trimmed and delivered as
        // a CC, next to c@localhost.
        first.setEmailTo("a@localhost", " b@localhost ");
        first.setEmailCc("c@localhost");
        first.setEmailBcc("d@localhost");
        first.addImgByte(new byte[]{1, 2, 3});
        first.addImgCID("logo");
        // The empty middle array is skipped, so the two names pair with the first and third
        // arrays: report.pdf holds "pdf" and nota.txt holds "txt".
        first.setFileAnexo("pdf".getBytes(), new byte[0], "txt".getBytes());
        first.setFileAnexoName("report.pdf", "nota.txt");

        // Written to the working directory; setDeleteAnexo(true) makes the send remove it, which
        // the last check of sendsBothMessages asserts.
        File anexo = new File("anexo.csv");
        Files.write(anexo.toPath(), "a;b".getBytes());
        UteisEmail second = email("Segundo");
        second.setEmailFrom("from@localhost");
        second.setFileAnexoDest(anexo.getPath());
        second.setDeleteAnexo(true);
        return new UteisEmail[]{first, second};
    }

    private static BodyPart part(MimeMessage m, int i) throws Exception {
        Multipart multipart = (Multipart) m.getContent();
        // HtmlEmail keeps the library's multipart as the one part of its own
        if (multipart.getCount() == 1 && multipart.getBodyPart(0).getContent() instanceof Multipart) {
            multipart = (Multipart) multipart.getBodyPart(0).getContent();
        }
        return multipart.getBodyPart(i);
    }

    private void sendsBothMessages(Sender sender) throws Exception {
        UteisEmail[] list = twoMessages();
        sender.send(list);
        MimeMessage[] received = greenMail.getReceivedMessages();
        // GreenMail keeps one copy per recipient: the first message reaches a, b, c and d (BCC
        // included) and the second only a, so 4 + 1 = 5.
        assertEquals(5, received.length);

        // Copies arrive in no set order, so messages are picked by subject rather than by index.
        MimeMessage first = Arrays.stream(received).filter(m -> subject(m).equals("Primeiro")).findFirst().get();
        assertEquals("Primeiro", first.getSubject());
        // With no sender set, the authentication user becomes the From address and is also written
        // back into the UteisEmail, as the next line shows.
        assertEquals("user@localhost", first.getFrom()[0].toString());
        assertEquals("user@localhost", list[0].getEmailFrom());
        assertEquals("a@localhost", first.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("[b@localhost, c@localhost]", Arrays.toString(first.getRecipients(Message.RecipientType.CC)));
        assertEquals(4, Arrays.stream(received).filter(m -> subject(m).equals("Primeiro")).count());
        // Body parts come in a fixed order: the inline image, then the HTML text wrapped in html
        // and body tags, then the attachments in the order given.
        MimeBodyPart img = (MimeBodyPart) part(first, 0);
        assertEquals("<logo>", img.getContentID());
        assertEquals(Part.INLINE, img.getDisposition());
        assertArrayEquals(new byte[]{1, 2, 3}, img.getInputStream().readAllBytes());
        assertTrue(part(first, 1).getContent().toString().contains("<html><body><p>Olá</p>"));
        assertEquals("report.pdf", part(first, 2).getFileName());
        assertTrue(part(first, 2).getContentType().startsWith("application/pdf"));
        assertEquals("nota.txt", part(first, 3).getFileName());
        assertEquals("txt", new String(part(first, 3).getInputStream().readAllBytes()));

        MimeMessage second = Arrays.stream(received).filter(m -> subject(m).equals("Segundo")).findFirst().get();
        assertEquals("Segundo", second.getSubject());
        assertEquals("from@localhost", second.getFrom()[0].toString());
        assertEquals("anexo.csv", part(second, 1).getFileName());
        assertEquals("a;b", new String(part(second, 1).getInputStream().readAllBytes()));
        assertFalse(new File("anexo.csv").exists());
    }

    /**
     * Wraps the checked exception of getSubject so it can be called inside stream lambdas.
     */
    private static String subject(MimeMessage m) {
        try {
            return m.getSubject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets sendEmailJavax and sendEmailApache, both static varargs methods, be passed as one type;
     * send may throw a checked exception, which Consumer cannot.
     */
    interface Sender {

        void send(UteisEmail... list) throws Exception;
    }

    @Test
    void javaxSendsBothMessages() throws Exception {
        sendsBothMessages(UteisEmail::sendEmailJavax);
    }

    @Test
    void apacheSendsBothMessages() throws Exception {
        sendsBothMessages(UteisEmail::sendEmailApache);
    }

    @Test
    void missingAuthSmtpOrRecipientFails() {
        // Each change breaks one field of an otherwise valid message, and the exception message
        // names the empty field; port 0 counts as missing SMTP, just as a null host does.
        check("Autenticacao vazio", e -> e.setAutentication("", "pw"));
        check("Smtp vazio", e -> e.setSmtp(null));
        check("Smtp vazio", e -> e.setPort(0));
        check("Destinatario vazio", e -> e.setEmailTo());
        check("Destinatario vazio", e -> e.setEmailTo(" "));
    }

    private void check(String message, Consumer<UteisEmail> change) {
        UteisEmail email = email("Erro");
        change.accept(email);
        assertEquals(message, assertThrows(Exception.class, () -> UteisEmail.sendEmailJavax(email)).getMessage());
        // The Apache path is checked for a missing recipient only when the TO array is empty; a
        // blank entry such as " " is checked on the javax path alone.
        if (!message.equals("Destinatario vazio") || email.getEmailTo().length == 0) {
            assertEquals(message, assertThrows(Exception.class, () -> UteisEmail.sendEmailApache(email)).getMessage());
        }
    }

    @Test
    void sendsToCcAloneAndFailsOnAMissingAttachmentName() throws Exception {
        UteisEmail email = email("Copia");
        // A blank TO with a CC still sends, because the CC alone is enough.
        email.setEmailTo(" ");
        email.setEmailCc("c@localhost");
        UteisEmail.sendEmailJavax(email);
        // the JVM's own properties keep no setting of the message
        assertNull(System.getProperty("mail.smtp.host"));
        // Apache gets a null TO array instead of a blank one; each send delivers one copy to c, so
        // two in all.
        email.setEmailTo((String[]) null);
        UteisEmail.sendEmailApache(email);
        assertEquals(2, greenMail.getReceivedMessages().length);

        // Two attachments but only one name: both senders throw, and the unchanged count shows
        // neither delivered anything.
        email.setFileAnexo("a".getBytes(), "b".getBytes());
        email.setFileAnexoName("a.txt");
        assertThrows(Exception.class, () -> UteisEmail.sendEmailJavax(email));
        assertThrows(Exception.class, () -> UteisEmail.sendEmailApache(email));
        assertEquals(2, greenMail.getReceivedMessages().length);
    }

    @Test
    void cloneSendsTheSameMessage() throws Exception {
        // clone copies the first message of twoMessages; sending the copy through Apache keeps its
        // subject, inline image CID and attachment names.
        UteisEmail clone = UteisEmail.clone(twoMessages()[0]);
        UteisEmail.sendEmailApache(clone);
        MimeMessage m = greenMail.getReceivedMessages()[0];
        assertEquals("Primeiro", m.getSubject());
        assertEquals("<logo>", ((MimeBodyPart) part(m, 0)).getContentID());
        assertEquals("report.pdf", part(m, 2).getFileName());
    }

}
