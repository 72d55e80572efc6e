/*
 * WebServiceStandIn: a small stand-in for the handset app's web service, for local runs and tests.
 * It is NOT the real service. It was written only from the app's own request builders and XML
 * parsers (src/main/java), so it answers in the shapes those parsers read, from a seed data file
 * (see data.xml next to this file) and from what the app sent it. State lives in memory.
 *
 *   javac --release 8 -d /tmp/standin stubs/standin/WebServiceStandIn.java
 *   java -cp /tmp/standin standin.WebServiceStandIn 8080 stubs/standin/data.xml [uploadDir]
 *
 * In tests: WebServiceStandIn s = WebServiceStandIn.start(0, dataFile, uploadDir); s.baseUrl(); s.stop();
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class WebServiceStandIn {

    static final String SERVICES = "/remote/offlineLAServices/";
    static final String AVATARS = "/avatars/";
    static final Charset ISO = Charset.forName("ISO-8859-1");
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** Each method the app calls, and the service file it posts it to (lower-case method names). */
    static final Map<String, String> SERVICE_OF = new HashMap<String, String>();
    static {
        String[][] table = {
            {"getremoteserviceurl", "OffLineLAServices.cfc"},
            {"authenticate", "UserAuthentication.cfc"},
            {"getconfigdata", "ConfigurationDataServices.cfc"},
            {"getcandidatelistfortrainer", "CandidateService.cfc"},
            {"getcourseforcandidate", "CandidateService.cfc"},
            {"getcourseprogress", "CandidateService.cfc"},
            {"getcandidatecoursenodes", "CandidateService.cfc"},
            {"getcoursetemplatecontentbycandidatecourse", "CourseTemplateService.cfc"},
            {"getinbox", "MessagingService.cfc"},
            {"savemessages", "MessagingService.cfc"},
            {"setmessageread", "MessagingService.cfc"},
            {"newuuid", "EvidenceService.cfc"},
            {"createevidence", "EvidenceService.cfc"},
            {"createobservation", "EvidenceService.cfc"},
            {"getcontactdiaryforcourse", "ContactDiaryService.cfc"},
            {"savecontactdiaryentries", "ContactDiaryService.cfc"},
        };
        for (String[] row : table) SERVICE_OF.put(row[0], row[1]);
    }

    // ---- model ----

    static final class User {
        String username, password, group, uuid, forename, surname, email, phone, avatar, ref;
        Element centre;
    }

    static final class Member {
        String role, label;
        int primary;
        User user;
    }

    static final class Course {
        Element data;       // the <course> element: name, dates, numbers, <node> children
        String uuid;
        User learner;
        Element template;
        List<Member> members = new ArrayList<Member>();
    }

    static final class Message {
        String uuid, subject, body, course, sent;
        User from, to;
        boolean read;
    }

    static final class DiaryEntry {
        String uuid, course, comment, action, nextMeeting, posterRole, nodes, created, saved;
        User author;
        int type;
        boolean priv;
    }

    /** One request: its form fields, and the file part of a multipart body if there was one. */
    static final class Req {
        final Map<String, String> f = new LinkedHashMap<String, String>();
        String fileName;
        byte[] file;

        String get(String name) {
            String v = f.get(name);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }
    }

    // ---- state ----

    private final HttpServer server;
    private final File dataDir;
    private final File uploadDir;
    private final List<Element> centres = new ArrayList<Element>();
    private final List<User> users = new ArrayList<User>();
    private final List<Element> evidenceTypes = new ArrayList<Element>();
    private final List<Element> diaryTypes = new ArrayList<Element>();
    private final Map<String, Element> templates = new HashMap<String, Element>();
    private final Map<String, String> elementLabels = new HashMap<String, String>();
    private final Map<String, Course> courses = new LinkedHashMap<String, Course>();
    private final List<Message> messages = new ArrayList<Message>();
    private final List<DiaryEntry> diary = new ArrayList<DiaryEntry>();
    private final List<Map<String, String>> evidence = new ArrayList<Map<String, String>>();

    // ---- public API ----

    /** Starts the stand-in on the given port (0 = a free port), seeded from dataFile. */
    public static WebServiceStandIn start(int port, File dataFile, File uploadDir) throws Exception {
        if (uploadDir == null) uploadDir = Files.createTempDirectory("standin-uploads").toFile();
        WebServiceStandIn s = new WebServiceStandIn(port, dataFile, uploadDir);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public File uploadDir() {
        return uploadDir;
    }

    /** Copies of the evidence and observation records received so far (form fields plus "file"). */
    public synchronized List<Map<String, String>> evidenceRecords() {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : evidence) out.add(new LinkedHashMap<String, String>(m));
        return out;
    }

    /** The comments of the contact-diary entries held, seeded and received. */
    public synchronized List<String> diaryComments() {
        List<String> out = new ArrayList<String>();
        for (DiaryEntry d : diary) out.add(d.comment);
        return out;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: WebServiceStandIn <port> <data.xml> [uploadDir]");
            System.exit(2);
        }
        File uploads = args.length > 2 ? new File(args[2]) : null;
        WebServiceStandIn s = start(Integer.parseInt(args[0]), new File(args[1]), uploads);
        System.out.println("Stand-in web service at " + s.baseUrl() + " (uploads in " + s.uploadDir + ")");
    }

    private WebServiceStandIn(int port, File dataFile, File uploadDir) throws Exception {
        this.dataDir = dataFile.getAbsoluteFile().getParentFile();
        this.uploadDir = uploadDir;
        uploadDir.mkdirs();
        load(parseXml(new InputSource(dataFile.toURI().toString())));
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/xml; charset=UTF-8", fail(-500, "Stand-in error: " + e));
            } finally {
                ex.close();
            }
        });
    }

    // ---- seed data ----

    private void load(Element root) {
        for (Element c : kids(root, "centre")) {
            centres.add(c);
            for (Element e : kids(c, "user")) {
                User u = new User();
                u.centre = c;
                u.username = e.getAttribute("username");
                u.password = e.getAttribute("password");
                u.group = e.getAttribute("group");
                u.uuid = e.getAttribute("uuid");
                u.forename = e.getAttribute("forename");
                u.surname = e.getAttribute("surname");
                u.email = e.getAttribute("email");
                u.phone = e.getAttribute("phone");
                u.avatar = e.getAttribute("avatar");
                u.ref = e.getAttribute("ref");
                users.add(u);
            }
        }
        evidenceTypes.addAll(kids(root, "evidenceType"));
        diaryTypes.addAll(kids(root, "diaryEntryType"));
        for (Element t : kids(root, "courseTemplate")) {
            templates.put(t.getAttribute("uuid"), t);
            for (Element ch : kids(t, "chapter"))
                for (Element un : kids(ch, "unit"))
                    for (Element el : kids(un, "element"))
                        elementLabels.put(el.getAttribute("uuid"), ch.getAttribute("label")
                                + un.getAttribute("intunit") + "." + el.getAttribute("intelement"));
        }
        for (Element e : kids(root, "course")) {
            Course c = new Course();
            c.data = e;
            c.uuid = e.getAttribute("uuid");
            c.learner = need(byName(e.getAttribute("learner")), "learner of course " + c.uuid);
            c.template = need(templates.get(e.getAttribute("template")), "template of course " + c.uuid);
            for (Element m : kids(e, "member")) {
                Member mb = new Member();
                mb.role = m.getAttribute("role");
                mb.user = need(byName(m.getAttribute("user")), "member " + m.getAttribute("user"));
                mb.primary = Integer.parseInt(attr(m, "primary", "0"));
                mb.label = m.getAttribute("label");
                c.members.add(mb);
            }
            courses.put(c.uuid, c);
        }
        for (Element e : kids(root, "message")) {
            Message m = new Message();
            m.uuid = e.getAttribute("uuid");
            m.from = need(byName(e.getAttribute("from")), "sender of message " + m.uuid);
            m.to = need(byName(e.getAttribute("to")), "recipient of message " + m.uuid);
            m.course = e.getAttribute("course");
            m.subject = e.getAttribute("subject");
            m.sent = e.getAttribute("sent");
            m.read = "1".equals(e.getAttribute("read"));
            m.body = e.getTextContent().trim();
            messages.add(m);
        }
        for (Element e : kids(root, "diaryEntry")) {
            DiaryEntry d = new DiaryEntry();
            d.uuid = e.getAttribute("uuid");
            d.course = need(courses.get(e.getAttribute("course")), "course of diary entry " + d.uuid).uuid;
            d.author = need(byName(e.getAttribute("author")), "author of diary entry " + d.uuid);
            d.type = Integer.parseInt(attr(e, "type", "-1"));
            d.priv = "yes".equals(e.getAttribute("private"));
            d.comment = text(e, "comment");
            d.action = text(e, "action");
            d.nextMeeting = e.getAttribute("nextMeeting");
            d.posterRole = attr(e, "posterRole", d.author.group);
            d.nodes = e.getAttribute("nodes");
            d.created = e.getAttribute("created");
            d.saved = d.created;
            diary.add(d);
        }
        // Write every seeded item once, so a non-numeric number in the data file fails here
        // rather than in the app's parsers.
        StringBuilder check = new StringBuilder();
        for (Element t : templates.values()) template(check, t);
        for (Course c : courses.values()) identity(check, c, true, true);
        config(check);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
            String name = path.startsWith(AVATARS) ? path.substring(AVATARS.length()) : "";
            File f = new File(dataDir, name);
            if (name.matches("[A-Za-z0-9._-]+\\.(png|jpg)") && f.isFile()) {
                send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 200, "text/plain; charset=UTF-8", "Stand-in web service is running.\n".getBytes(UTF8));
            }
            return;
        }
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod()) || !path.startsWith(SERVICES)) {
            send(ex, 404, "text/xml; charset=UTF-8", fail(-404, "No service at " + path));
            return;
        }
        Req r = readRequest(ex);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host != null ? "http://" + host : baseUrl();
        String service = path.substring(path.lastIndexOf('/') + 1);
        String method = r.f.get("method") == null ? "" : r.f.get("method").toLowerCase(Locale.ROOT);
        if ("newuuid".equals(method) && service.equalsIgnoreCase(SERVICE_OF.get(method))) {
            // The app reads this body as plain text: the UUID and nothing else.
            send(ex, 200, "text/plain; charset=UTF-8", UUID.randomUUID().toString().getBytes(UTF8));
            return;
        }
        byte[] out;
        synchronized (this) {
            out = dispatch(service, method, r, base);
        }
        send(ex, 200, "text/xml; charset=UTF-8", out);
    }

    private byte[] dispatch(String service, String method, Req r, String base) throws IOException {
        String expected = SERVICE_OF.get(method);
        if (expected == null) return fail(-3, "Unknown method: " + r.f.get("method"));
        if (!expected.equalsIgnoreCase(service)) return fail(-3, r.f.get("method") + " is not a method of " + service);
        if ("getremoteserviceurl".equals(method)) return remoteUrl(r, base);
        if ("authenticate".equals(method)) return authenticate(r);

        User u = null;
        for (User x : users) if (accessKey(x).equals(r.get("szAccessKey"))) u = x;
        if (u == null || !u.username.equalsIgnoreCase(r.f.get("szUsername")))
            return fail(-2, "Unknown or expired access key; please log in again");
        switch (method) {
            case "getconfigdata": return ok(config(new StringBuilder()));
            case "getcandidatelistfortrainer": return candidateList(u, r);
            case "getcourseforcandidate": return coursesOfLearner(u, r);
            case "getinbox": return inbox(u);
            case "savemessages": return saveMessages(u, r);
            case "setmessageread": return setMessageRead(u, r);
            case "createevidence": case "createobservation": return createEvidence(u, r, method);
            case "savecontactdiaryentries": return saveDiary(u, r);
            default: break;
        }
        // The remaining calls are about one course the user must belong to.
        Course c = courses.get(r.get("uuidCourse"));
        if (c == null || !canSee(u, c)) return fail(-4, "Unknown course or not yours: " + r.f.get("uuidCourse"));
        StringBuilder sb = new StringBuilder();
        switch (method) {
            case "getcourseprogress":
                tag(sb, "progress", Integer.parseInt(attr(c.data, "progress", "0")));
                tag(sb, "expected", Integer.parseInt(attr(c.data, "expected", "0")));
                return ok(sb);
            case "getcandidatecoursenodes":
                return ok(nodes(sb, c));
            case "getcoursetemplatecontentbycandidatecourse":
                String wanted = r.get("uuidCourseTemplate");
                if (wanted != null && !wanted.equals(c.template.getAttribute("uuid")))
                    return fail(-4, "Course " + c.uuid + " does not use template " + wanted);
                return ok(template(sb, c.template));
            default: // getcontactdiaryforcourse
                sb.append("<actionEntries>");
                List<DiaryEntry> list = new ArrayList<DiaryEntry>();
                for (DiaryEntry d : diary)
                    if (d.course.equals(c.uuid) && (!d.priv || d.author == u)) list.add(d);
                Collections.sort(list, (a, b) -> b.created.compareTo(a.created));
                for (DiaryEntry d : list) entry(sb, d);
                return ok(sb.append("</actionEntries>"));
        }
    }

    // ---- calls ----

    private byte[] remoteUrl(Req r, String base) {
        if (centre(r.f.get("szInstanceName")) == null) return fail(-1, "Unknown centre: " + r.f.get("szInstanceName"));
        return ok(tag(new StringBuilder(), "serviceURL", base));
    }

    private byte[] authenticate(Req r) {
        User u = null;
        for (User x : users)
            if (x.username.equalsIgnoreCase(r.f.get("szUsername")) && !x.password.isEmpty()
                    && x.password.equals(r.f.get("szPassword"))
                    && x.centre.getAttribute("name").equalsIgnoreCase(r.f.get("szInstanceName"))
                    && ("Candidate".equals(x.group) || "Trainer".equals(x.group))) u = x;
        if (u == null) return fail(-1, "Invalid username, password or centre");
        String key = accessKey(u);
        StringBuilder sb = new StringBuilder("<authToken>");
        tag(sb, "szUsername", u.username);
        tag(sb, "szInstance", u.centre.getAttribute("name"));
        opt(sb, "szRef", u.ref);
        opt(sb, "szDatasource", u.centre.getAttribute("datasource"));
        tag(sb, "uuidUser", u.uuid);
        tag(sb, "szForename", u.forename);
        tag(sb, "szSurname", u.surname);
        tag(sb, "szGroupName", u.group);
        tag(sb, "szCompany", u.centre.getAttribute("company"));
        tag(sb, "intInstanceID", u.centre.getAttribute("id"));
        opt(sb, "szThumbnailURL", u.avatar);
        tag(sb, "szAccessKey", key);
        return ok(sb.append("</authToken>"));
    }

    /** The same for a user and centre in every run, so a restarted stand-in knows the keys it gave. */
    private static String accessKey(User u) {
        return UUID.nameUUIDFromBytes((u.username + "@" + u.centre.getAttribute("name")).getBytes(UTF8)).toString();
    }

    private StringBuilder config(StringBuilder sb) {
        for (Element t : evidenceTypes) {
            sb.append("<evidencetype>");
            tag(sb, "intType", Integer.parseInt(t.getAttribute("intType")));
            tag(sb, "szName", t.getAttribute("name"));
            tag(sb, "szShortName", t.getAttribute("shortName"));
            sb.append("</evidencetype>");
        }
        for (Element t : diaryTypes) {
            sb.append("<contactdiaryentrytype>");
            tag(sb, "intType", Integer.parseInt(t.getAttribute("intType")));
            tag(sb, "szName", t.getAttribute("name"));
            sb.append("</contactdiaryentrytype>");
        }
        return sb;
    }

    /** The trainer's learners, one candidate per course the trainer is a member of. */
    private byte[] candidateList(User u, Req r) {
        StringBuilder sb = new StringBuilder("<candidates>");
        for (Course c : courses.values())
            for (Member m : c.members)
                if (m.user == u) {
                    identity(sb, c, true, "1".equals(r.get("szGetREFImage")));
                    break;
                }
        return ok(sb.append("</candidates>"));
    }

    private byte[] coursesOfLearner(User u, Req r) {
        StringBuilder sb = new StringBuilder("<candidates>");
        for (Course c : courses.values())
            if (c.learner == u) identity(sb, c, true, "1".equals(r.get("szGetREFImage")));
        return ok(sb.append("</candidates>"));
    }

    private byte[] inbox(User u) {
        StringBuilder sb = new StringBuilder("<messages>");
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) if (m.to == u) list.add(m);
        Collections.sort(list, (a, b) -> b.sent.compareTo(a.sent)); // newest first
        for (Message m : list) {
            // No <dtSaved>: the app lists received messages as those without a saved date.
            sb.append("<message>");
            tag(sb, "uuidMessage", m.uuid);
            tag(sb, "isRead", m.read ? 1 : 0);
            tag(sb, "uuidUser", m.from.uuid);
            tag(sb, "szForename", m.from.forename);
            tag(sb, "szSurname", m.from.surname);
            tag(sb, "szSubject", m.subject);
            tag(sb, "szMessage", m.body);
            tag(sb, "dtSent", m.sent);
            tag(sb, "success", "true");
            sb.append("</message>");
        }
        return ok(sb.append("</messages>"));
    }

    private byte[] saveMessages(User u, Req r) {
        Element root = parseFragment(r.f.get("szMessagesXMLData"));
        if (root == null) return fail(-4, "szMessagesXMLData missing or not XML");
        String now = now("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<messages>");
        for (Element e : kids(root, "message")) {
            Message m = new Message();
            m.uuid = orNew(text(e, "uuidMessage"));
            m.from = u;
            m.to = byUuid(text(e, "uuidUserTo"));
            m.subject = text(e, "szMessageTitle");
            m.body = text(e, "szMessage");
            m.course = text(e, "uuidCourse");
            m.sent = now;
            if (m.to != null) messages.add(m);
            sb.append("<message>");
            tag(sb, "uuidMessage", m.uuid);
            tag(sb, "dtSaved", now);
            tag(sb, "success", m.to != null);
            tag(sb, "isRead", 0);
            sb.append("</message>");
        }
        return ok(sb.append("</messages>"));
    }

    private byte[] setMessageRead(User u, Req r) {
        for (Message m : messages)
            if (m.to == u && m.uuid.equals(r.get("uuidMessage"))) {
                m.read = true;
                // No <dtSaved> here: the app copies it onto the stored message, which would move a
                // received message out of its inbox list.
                StringBuilder sb = new StringBuilder("<messages><message>");
                tag(sb, "uuidMessage", m.uuid);
                tag(sb, "isRead", 1);
                tag(sb, "success", "true");
                return ok(sb.append("</message></messages>"));
            }
        return fail(-4, "No such message in your inbox: " + r.f.get("uuidMessage"));
    }

    private byte[] createEvidence(User u, Req r, String method) throws IOException {
        Course c = courses.get(r.get("uuidCourse"));
        if (c == null || !canSee(u, c)) return fail(-4, "Unknown course or not yours: " + r.f.get("uuidCourse"));
        String uuid = orNew(r.get("uuidEvidence"));
        String now = now("yyyy/MM/dd HH:mm:ss");
        Map<String, String> rec = new LinkedHashMap<String, String>(r.f);
        rec.remove("szPassword");
        rec.remove("szAccessKey");
        rec.put("uuidEvidence", uuid);
        rec.put("savedBy", u.username);
        rec.put("learner", c.learner.username);
        rec.put("dtSaved", now);
        rec.put("refNodes", refNodes(r.f.get("xmlCrossRefElementsData")));
        if (r.file != null) {
            String name = r.get("szFileName") != null ? r.get("szFileName") : r.fileName;
            File f = new File(uploadDir, uuid + "-" + (name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_")));
            OutputStream os = new FileOutputStream(f);
            try {
                os.write(r.file);
            } finally {
                os.close();
            }
            rec.put("file", f.getPath());
        }
        for (int i = 0; i < evidence.size(); i++)
            if (uuid.equals(evidence.get(i).get("uuidEvidence"))) evidence.remove(i--);
        evidence.add(rec);
        StringBuilder sb = new StringBuilder();
        tag(sb, "uuidEvidence", uuid);
        tag(sb, "dtSaved", now);
        return ok(sb);
    }

    private byte[] saveDiary(User u, Req r) {
        Element root = parseFragment(r.f.get("szDiaryEntriesXMLData"));
        if (root == null) return fail(-4, "szDiaryEntriesXMLData missing or not XML");
        List<DiaryEntry> saved = new ArrayList<DiaryEntry>();
        for (Element e : kids(root, "entry")) {
            String course = text(e, "uuidCourse") != null ? text(e, "uuidCourse") : r.get("uuidCourse");
            Course c = courses.get(course);
            if (c == null || !canSee(u, c)) return fail(-4, "Unknown course or not yours: " + course);
            String uuid = orNew(text(e, "uuidEntry") != null ? text(e, "uuidEntry") : r.get("uuidEntry"));
            DiaryEntry d = null;
            for (DiaryEntry x : diary) if (x.uuid.equals(uuid)) d = x;
            if (d == null) {
                d = new DiaryEntry();
                d.uuid = uuid;
                d.author = u;
                d.created = now("yyyy-MM-dd HH:mm:ss");
                diary.add(d);
            }
            d.course = c.uuid;
            d.comment = text(e, "szComment");
            d.action = text(e, "szUserAction");
            String p = text(e, "blnPrivate");
            d.priv = "1".equals(p) || "yes".equalsIgnoreCase(p) || "true".equalsIgnoreCase(p);
            d.nextMeeting = text(e, "dtNextMeeting");
            d.posterRole = text(e, "szPosterRole") != null ? text(e, "szPosterRole") : u.group;
            String type = text(e, "intEntryType");
            d.type = type != null && type.matches("-?\\d+") ? Integer.parseInt(type) : -1;
            d.nodes = text(e, "uuidTemplatesNodes");
            d.saved = now("yyyy-MM-dd HH:mm:ss");
            saved.add(d);
        }
        StringBuilder sb = new StringBuilder("<actionEntries>");
        for (DiaryEntry d : saved) entry(sb, d);
        return ok(sb.append("</actionEntries>"));
    }

    // ---- XML shapes the app's parsers read (only their child tags, numbers as numbers) ----

    private StringBuilder identity(StringBuilder sb, Course c, boolean withNodes, boolean withAvatar) {
        Element e = c.data;
        User l = c.learner;
        sb.append("<candidate>");
        tag(sb, "uuidUser", l.uuid);
        tag(sb, "szForename", l.forename);
        tag(sb, "szSurname", l.surname);
        tag(sb, "uuidCourse", c.uuid);
        tag(sb, "uuidCourseTemplate", c.template.getAttribute("uuid"));
        tag(sb, "szCourseName", e.getAttribute("name"));
        tag(sb, "szCourseShortName", e.getAttribute("shortName"));
        tag(sb, "uuidCompany", l.centre.getAttribute("uuidCompany"));
        tag(sb, "szCompany", l.centre.getAttribute("company"));
        opt(sb, "email", l.email);
        opt(sb, "phoneNumber", l.phone);
        tag(sb, "maxEvidenceSize", Integer.parseInt(attr(e, "maxEvidenceSize", "0")));
        opt(sb, "dtCourseStart", e.getAttribute("start"));
        opt(sb, "dtCourseEnd", e.getAttribute("end"));
        opt(sb, "szTrainerRole", e.getAttribute("trainerRole"));
        tag(sb, "isVrqCourse", Integer.parseInt(attr(e, "vrq", "0")));
        if (withAvatar && !l.avatar.isEmpty()) {
            tag(sb, "avatar", l.avatar);
            tag(sb, "avatarOriginalImage", l.avatar);
        }
        for (String role : new String[] {"assessor", "verifier", "wbr"}) {
            sb.append('<').append(role).append("List>");
            for (Member m : c.members) {
                if (!m.role.equals(role)) continue;
                sb.append("<member>");
                tag(sb, "uuid", m.user.uuid);
                tag(sb, "blnPrimary", m.primary);
                tag(sb, "szLabel", m.label);
                tag(sb, "szForename", m.user.forename);
                tag(sb, "szSurname", m.user.surname);
                sb.append("</member>");
            }
            sb.append("</").append(role).append("List>");
        }
        if (withNodes) nodes(sb, c);
        return sb.append("</candidate>");
    }

    private StringBuilder nodes(StringBuilder sb, Course c) {
        sb.append("<courseNodesList>");
        for (Element n : kids(c.data, "node")) {
            sb.append("<node>");
            tag(sb, "uuidNode", n.getAttribute("uuid"));
            tag(sb, "intStatusCodeID", Integer.parseInt(attr(n, "status", "10010")));
            tag(sb, "blnIsLeaf", Integer.parseInt(attr(n, "leaf", "1")));
            tag(sb, "intAsmtTypeId", Integer.parseInt(attr(n, "asmtType", "30100")));
            tag(sb, "blnReleasedToCandidate", Integer.parseInt(attr(n, "released", "1")));
            tag(sb, "uuidTemplateNode", n.getAttribute("templateNode"));
            tag(sb, "uuidTemplateGroup", n.getAttribute("templateGroup"));
            tag(sb, "blnExcludeNodeFromPortfolio", Integer.parseInt(attr(n, "exclude", "0")));
            tag(sb, "blnEnableReleaseRecall", Integer.parseInt(attr(n, "releaseRecall", "0")));
            sb.append("</node>");
        }
        return sb.append("</courseNodesList>");
    }

    /** The course template. */
    private StringBuilder template(StringBuilder sb, Element t) {
        sb.append("<courseTemplate qualification=\"").append(esc(t.getAttribute("qualification")))
          .append("\" uuid=\"").append(esc(t.getAttribute("uuid"))).append("\">");
        for (Element ch : kids(t, "chapter")) {
            sb.append("<chapter>");
            tag(sb, "szchapterlabel", ch.getAttribute("label"));
            tag(sb, "intPosition", Integer.parseInt(attr(ch, "position", "0")));
            for (Element un : kids(ch, "unit")) {
                String unit = esc(un.getAttribute("uuid"));
                sb.append("<unit uuid=\"").append(unit).append("\">");
                tag(sb, "intunit", un.getAttribute("intunit"));
                tag(sb, "szunitname", un.getAttribute("name"));
                tag(sb, "blnMandatory", Integer.parseInt(attr(un, "mandatory", "1")));
                tag(sb, "blnEnableReleaseRecall", Integer.parseInt(attr(un, "releaseRecall", "0")));
                sb.append("<elements>");
                for (Element el : kids(un, "element")) {
                    sb.append("<element uuid=\"").append(esc(el.getAttribute("uuid")))
                      .append("\" uuidparent=\"").append(unit).append("\">");
                    tag(sb, "intelement", el.getAttribute("intelement"));
                    tag(sb, "szelementname", el.getAttribute("name"));
                    sb.append("<elementDetail>");
                    for (Element h : kids(el, "header")) {
                        sb.append("<header>");
                        tag(sb, "title", h.getAttribute("title"));
                        for (Element cr : kids(h, "criteria")) {
                            sb.append("<criteria>");
                            tag(sb, "index", cr.getAttribute("index"));
                            tag(sb, "title", cr.getAttribute("title"));
                            sb.append("</criteria>");
                        }
                        sb.append("</header>");
                    }
                    sb.append("</elementDetail></element>");
                }
                sb.append("</elements></unit>");
            }
            sb.append("</chapter>");
        }
        return sb.append("</courseTemplate>");
    }

    private void entry(StringBuilder sb, DiaryEntry d) {
        String category = "";
        for (Element t : diaryTypes) if (t.getAttribute("intType").equals(String.valueOf(d.type))) category = t.getAttribute("name");
        StringBuilder labels = new StringBuilder();
        if (d.nodes != null)
            for (String n : d.nodes.split(",")) {
                String label = elementLabels.get(n.trim());
                if (label != null) labels.append(labels.length() > 0 ? ", " : "").append(label);
            }
        boolean meeting = d.nextMeeting != null && !d.nextMeeting.isEmpty();
        sb.append("<entry>");
        tag(sb, "uuidEntry", d.uuid);
        tag(sb, "uuidCourse", d.course);
        tag(sb, "szComment", d.comment);
        tag(sb, "szUserAction", d.action);
        tag(sb, "blnPrivate", d.priv ? "yes" : "no");
        tag(sb, "dtNextMeeting", d.nextMeeting);
        tag(sb, "blnHasAppointment", meeting ? "yes" : "no");
        tag(sb, "szPosterRole", d.posterRole);
        tag(sb, "intEntryType", d.type);
        tag(sb, "szentrycategory", category);
        tag(sb, "sznodeNamelist", labels);
        tag(sb, "dtcreated", d.created);
        tag(sb, "dtSaved", d.saved);
        tag(sb, "success", "true");
        sb.append("</entry>");
    }

    private static byte[] ok(StringBuilder payload) {
        return ("<response><success>true</success><intErrorCode>0</intErrorCode>" + payload + "</response>").getBytes(UTF8);
    }

    private static byte[] fail(int code, String description) {
        StringBuilder sb = new StringBuilder("<response><success>false</success>");
        tag(sb, "intErrorCode", code);
        tag(sb, "szErrorDescription", description);
        return sb.append("</response>").toString().getBytes(UTF8);
    }

    // ---- lookups ----

    private Element centre(String name) {
        for (Element c : centres) if (c.getAttribute("name").equalsIgnoreCase(name)) return c;
        return null;
    }

    private User byName(String username) {
        for (User u : users) if (u.username.equals(username)) return u;
        return null;
    }

    private User byUuid(String uuid) {
        for (User u : users) if (u.uuid.equals(uuid)) return u;
        return null;
    }

    private static boolean canSee(User u, Course c) {
        if (c.learner == u) return true;
        for (Member m : c.members) if (m.user == u) return true;
        return false;
    }

    private static <T> T need(T value, String what) {
        if (value == null) throw new IllegalArgumentException("data file: unknown " + what);
        return value;
    }

    // ---- request reading ----

    private static Req readRequest(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Req r = new Req();
        String boundary = param(type, "boundary");
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary != null) {
            multipart(body, boundary, r);
        } else {
            String cs = param(type, "charset");
            Charset charset = cs != null ? Charset.forName(cs) : ISO; // the app's form entity default
            for (String pair : new String(body, ISO).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                r.f.put(URLDecoder.decode(k, charset.name()), URLDecoder.decode(v, charset.name()));
            }
        }
        return r;
    }

    /** multipart/form-data as the app's multipart builder writes it: text parts and one file part. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("\r\n--" + boundary).getBytes(ISO);
        byte[] blank = "\r\n\r\n".getBytes(ISO);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, blank, start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String headers = new String(body, start, headEnd - start, ISO);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = param(headers, "name");
            String fileName = param(headers, "filename");
            if (fileName != null) {
                r.fileName = fileName;
                r.file = content;
            } else if (name != null) {
                String cs = param(headers, "charset");
                r.f.put(name, new String(content, cs != null ? Charset.forName(cs) : ISO));
            }
            pos = next + 2;
        }
    }

    /** A parameter such as name="x" or charset=y from a header value; null if absent. */
    private static String param(String header, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=(?:\"([^\"]*)\"|([^;\\s\"]+))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    // ---- small XML helpers ----

    private static Element parseXml(InputSource in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setIgnoringComments(true);
        f.setCoalescing(true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // fail quietly on bad XML: fatal errors throw
        return b.parse(in).getDocumentElement();
    }

    /** XML the app sent inside a form field; null when missing or not well-formed. */
    private static Element parseFragment(String xml) {
        if (xml == null) return null;
        try {
            return parseXml(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The cross-referenced node uuids of an evidence item, comma-separated. */
    private static String refNodes(String xml) {
        Element root = parseFragment(xml);
        StringBuilder sb = new StringBuilder();
        if (root != null)
            for (Element n : kids(root, "node")) sb.append(sb.length() > 0 ? "," : "").append(text(n, "uuid"));
        return sb.toString();
    }

    private static List<Element> kids(Element parent, String name) {
        List<Element> out = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equalsIgnoreCase(name)) out.add((Element) n);
        return out;
    }

    /** Text of the first child element with that name; null if absent, empty or the app's "null". */
    private static String text(Element parent, String name) {
        List<Element> k = kids(parent, name);
        String v = k.isEmpty() ? null : k.get(0).getTextContent().trim();
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    private static String attr(Element e, String name, String fallback) {
        return e.hasAttribute(name) ? e.getAttribute(name) : fallback;
    }

    private static StringBuilder tag(StringBuilder sb, String name, Object value) {
        return sb.append('<').append(name).append('>').append(esc(value == null ? "" : value.toString()))
                 .append("</").append(name).append('>');
    }

    /** A tag only when there is a value (the app tells "absent" from "empty" for these). */
    private static void opt(StringBuilder sb, String name, String value) {
        if (value != null && !value.isEmpty()) tag(sb, name, value);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String orNew(String uuid) {
        return uuid != null ? uuid : UUID.randomUUID().toString();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
