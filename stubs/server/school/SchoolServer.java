/*
 * Stand-in for the driving school's server, which can't be had here. Started with
 *   java stubs/server/school/SchoolServer.java [port] [students file]
 * from the project's folder (port 8899 and stubs/server/students.csv by default). It speaks the
 * app's framing, each way: the command (2 bytes), the body's length (4 bytes, big-endian), the
 * body as UTF-8 JSON; and it serves the saved photos over HTTP on the same port
 * (GET /photos/NAME, the query ignored).
 *   10086  a page of students (Page, PageNum) as Info, with More
 *   10087  saves a student's hex-encoded JPEG photos: PhotoType 1 stacks PhotoFront over PhotoBack
 *          into one ID-card picture, PhotoType 2 keeps PhotoFront as the on-site photo
 *   10088  a student's audit state (StuShenghe) and photo URLs
 */
package school;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SchoolServer {
    /**
     * A key with a string or whole-number value; the requests are flat objects.
     */
    private static final Pattern FIELD =
            Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|(-?\\d+))");
    private static final int HTTP_GET = 'G' << 8 | 'E';
    private final Map<Integer, Student> students = new LinkedHashMap<>();
    private final ServerSocket serverSocket;
    private final Path photoDir;

    static class Student {
        int id;
        String name;
        String mobile;
        String carType;
        int shenghe;
        String idCardPhoto = "";
        String scenePhoto = "";
    }

    /**
     * Reads the students (a CSV file with a header line: StuId,StuName,Mobile,CarType,StuShenghe)
     * and listens on port, 0 for any free one; photos are saved in photoDir.
     */
    public SchoolServer(int port, Path studentsFile, Path photoDir) throws IOException {
        List<String> lines = Files.readAllLines(studentsFile, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",");
            Student s = new Student();
            s.id = Integer.parseInt(f[0].trim());
            s.name = f[1].trim();
            s.mobile = f[2].trim();
            s.carType = f[3].trim();
            s.shenghe = Integer.parseInt(f[4].trim());
            students.put(s.id, s);
        }
        this.photoDir = photoDir;
        serverSocket = new ServerSocket(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
        Path studentsFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/students.csv");
        SchoolServer server = new SchoolServer(port, studentsFile,
                Files.createTempDirectory("school-photos"));
        System.out.println("school server listening on port " + server.getPort());
        server.acceptLoop();
    }

    /**
     * Serves on a background thread, for a host that goes on with other work.
     */
    public SchoolServer start() {
        Thread thread = new Thread(this::acceptLoop, "school-server");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            int command = in.readUnsignedShort();
            if (command == HTTP_GET) {
                servePhoto(in, socket.getOutputStream());
                return;
            }
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            String photoUrl = "http://" + socket.getLocalAddress().getHostAddress() + ":"
                    + getPort() + "/photos/";
            byte[] reply = handle(command, new String(body, StandardCharsets.UTF_8), photoUrl)
                    .getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeShort(command);
            out.writeInt(reply.length);
            out.write(reply);
            out.flush();
        } catch (IOException e) {
            System.err.println("school server: " + e);
        }
    }

    private void servePhoto(DataInputStream in, OutputStream out) throws IOException {
        String requestLine = readLine(in);
        while (!readLine(in).isEmpty()) {
            // the headers are not needed
        }
        String path = requestLine.split(" ")[1].replaceFirst("\\?.*", "");
        Path file = photoDir.resolve(Paths.get(path).getFileName().toString());
        byte[] data = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        String head = data != null
                ? "HTTP/1.0 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: " + data.length
                : "HTTP/1.0 404 Not Found\r\nContent-Length: 0";
        out.write((head + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        if (data != null) {
            out.write(data);
        }
        out.flush();
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    public synchronized String handle(int command, String json, String photoUrl) throws IOException {
        Map<String, String> request = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            request.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        switch (command) {
            case 10086:
                return listPage(intOf(request, "Page", 1), intOf(request, "PageNum", 10));
            case 10087:
                return upload(request);
            case 10088:
                Student s = students.get(intOf(request, "StuId", 0));
                if (s == null) {
                    return reply(0, "学员不存在");
                }
                return String.format("{\"Code\":1,\"Content\":\"\",\"StuShenghe\":%d,"
                                + "\"PhotoPathIDCard\":\"%s\",\"PhotoPathXC\":\"%s\"}", s.shenghe,
                        s.idCardPhoto.isEmpty() ? "" : photoUrl + s.idCardPhoto,
                        s.scenePhoto.isEmpty() ? "" : photoUrl + s.scenePhoto);
            default:
                return reply(0, "未知的命令 " + command);
        }
    }

    private String listPage(int page, int pageNum) {
        List<Student> all = new ArrayList<>(students.values());
        int from = Math.min(Math.max(page - 1, 0) * pageNum, all.size());
        int to = Math.min(from + pageNum, all.size());
        StringBuilder info = new StringBuilder();
        for (Student s : all.subList(from, to)) {
            info.append(info.length() > 0 ? "," : "").append(String.format(
                    "{\"StuId\":%d,\"StuName\":\"%s\",\"Mobile\":\"%s\",\"CarType\":\"%s\"}",
                    s.id, s.name, s.mobile, s.carType));
        }
        return "{\"Code\":1,\"Info\":[" + info + "],\"More\":" + (to < all.size()) + "}";
    }

    private String upload(Map<String, String> request) throws IOException {
        Student s = students.get(intOf(request, "StuId", 0));
        if (s == null) {
            return reply(0, "学员不存在");
        }
        if (s.shenghe == 1) {
            return reply(0, "学员照片已审核无法进行操作");
        }
        BufferedImage front = decode(request.get("PhotoFront"));
        int type = intOf(request, "PhotoType", 0);
        if (type == 1) {
            BufferedImage back = decode(request.get("PhotoBack"));
            if (front == null || back == null) {
                return reply(0, "请上传身份证正反两面照片");
            }
            BufferedImage card = new BufferedImage(Math.max(front.getWidth(), back.getWidth()),
                    front.getHeight() + back.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = card.createGraphics();
            g.drawImage(front, 0, 0, null);
            g.drawImage(back, 0, front.getHeight(), null);
            g.dispose();
            s.idCardPhoto = save(card, s.id + "_idcard.jpg");
        } else if (type == 2) {
            if (front == null) {
                return reply(0, "请上传学员现场照");
            }
            s.scenePhoto = save(front, s.id + "_xc.jpg");
        } else {
            return reply(0, "照片类型错误");
        }
        return reply(1, "上传成功");
    }

    private String save(BufferedImage image, String name) throws IOException {
        ImageIO.write(image, "jpg", photoDir.resolve(name).toFile());
        return name;
    }

    /**
     * The picture in a hex-encoded JPEG, or null when there is none.
     */
    private static BufferedImage decode(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4
                    | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    private static int intOf(Map<String, String> request, String key, int fallback) {
        String value = request.get(key);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static String reply(int code, String content) {
        return String.format("{\"Code\":%d,\"Content\":\"%s\"}", code, content);
    }
}
