/*
 * Connects to a database through DBCallCenter and then, for each type id in a fixed list, creates
 * an empty object of that type and checks its field names from listModifier against two places:
 * the lines of its own source file's init(JSONObject ...) method, and the keys of its getJSON
 * output. Names missing from either place, except those ending in "id", are printed through Debug
 * and written to dbtest.txt as suggested code lines. Calls must follow main's order: the
 * constructor opens the writer, initFactoryTest sets the static factory, then dbObjects uses both
 * and closes the writer at the end.
 */
package frontoffice.Database;

import frontoffice.Database.Structure.Structure;
import frontoffice.Database.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class DBTest {
    /**
     * Set by initFactoryTest and read by DBObject.createByType in dbObjects; it stays null if the
     * connection fails.
     */
    static DBFactory factory = null;

    /**
     * Report writer shared by both checks; it stays null if the file cannot be created, and every
     * write then throws and is caught by the caller's handler.
     */
    FileWriter w = null;

    public DBTest() {
        try {
            // The path is relative to the working directory, and FileWriter truncates an existing
            // report.
            w = new FileWriter(new File("dbtest.txt"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initFactoryTest() {

        try {
            DBCallCenter c = DBCallCenter.getCenter("localhost", "webdb", "web", "<password>");
            // Only the default factory of the call center is kept; on any exception the stack
            // trace is printed and factory keeps its previous value.
            factory = c.getDefault();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Opens a connection through an HTTP endpoint and prints the factory, its user's name, and
     * each structure's name and read right; main does not call it.
     */
    public void testWeb() {
    	DBFactory f;
        try {
            DBCallCenter s = DBCallCenter.getCenter(
                "http://app.example:88/web",
                "webdb", "demo-user", "<password>");

            f = s.getDefault();
            Debug.p("F:" + f);
            Debug.p("F user:" + f.getDBUser().getName());
            for (Structure structure : f.structures()) {
                Debug.p("Structure:" + structure.getName());
                Debug.p("Structure:" + structure.canRead());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ids are handed to dbObjects in exactly this insertion order, so the report lists the
     * types in the same order.
     */
    public ArrayList<Integer> dbObjectIDs() {
        ArrayList<Integer> list = new ArrayList<Integer>();

        try {
            list.add(1);
            list.add(2);
            list.add(3);
            list.add(4);
            list.add(5);
            list.add(6);
            list.add(7);
            list.add(8);
            list.add(9);
            list.add(10);
            list.add(11);
            list.add(12);
            list.add(13);
            list.add(14);
            list.add(15);
            list.add(16);
            list.add(17);
            list.add(18);
            list.add(19);
            list.add(125);
            list.add(20);
            list.add(21);
            list.add(22);
            list.add(23);
            list.add(24);
            list.add(25);
            list.add(26);
            list.add(27);
            list.add(28);
            list.add(29);
            list.add(30);
            list.add(31);
            list.add(32);
            list.add(33);
            list.add(34);
            list.add(35);
            list.add(36);
            list.add(37);
            list.add(38);
            list.add(39);
            list.add(40);
            list.add(41);
            list.add(42);
            list.add(43);
            list.add(44);
            list.add(45);
            list.add(46);
            list.add(47);
            list.add(48);
            list.add(50);
            list.add(51);
            list.add(52);
            list.add(53);
            list.add(54);
            list.add(55);
            list.add(56);
            list.add(57);
            list.add(58);
            list.add(59);
            list.add(60);
            list.add(61);
            list.add(62);
            list.add(63);
            list.add(64);
            list.add(65);
            list.add(66);
            list.add(67);
            list.add(68);
            list.add(69);
            list.add(70);
            list.add(71);
            list.add(72);
            list.add(73);
            list.add(74);
            list.add(75);
            list.add(76);
            list.add(77);
            list.add(78);
            list.add(79);
            list.add(80);
            list.add(81);
            list.add(82);
            list.add(83);
            list.add(84);
            list.add(85);
            list.add(86);
            list.add(87);
            list.add(88);
            list.add(89);
            list.add(90);
            list.add(91);
            list.add(92);
            list.add(93);
            list.add(94);
            list.add(95);
            list.add(96);
            list.add(97);
            list.add(98);
            list.add(99);
            list.add(100);
            list.add(101);
            list.add(102);
            list.add(103);
            list.add(104);
            list.add(105);
            list.add(106);
            list.add(107);
            list.add(108);
            list.add(109);
            list.add(111);
            list.add(112);
            list.add(113);
            list.add(114);
            list.add(115);
            list.add(116);
            list.add(117);
            list.add(118);
            list.add(119);
            list.add(120);
            list.add(121);
            list.add(122);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * For each id, logs the class, writes a header line, creates the object and runs both checks
     * on it.
     */
    public ArrayList<DBObject> dbObjects() {
        ArrayList<DBObject> list = new ArrayList<DBObject>();

        try {
        	DBObject o = null;
        	String l = null;
            for (Integer type : dbObjectIDs()) {
                l = "Class: " + DBObject.getClassByType(type);
                Debug.p(l);
                w.write("\r\n" + l + "\r\n");
                // Uses the static factory, so initFactoryTest must have run first.
                o = DBObject.createByType(factory, type);
                checkInitJSon(o);
                checkJSon(o);
            }
            // The writer is closed only after the loop ends, so the report is complete only when
            // every type is created without an exception.
            w.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A field passes if its lower-case name occurs in any collected init line; for example the
     * field "Title" passes when a line contains "title". Because the name is lower-cased before
     * the suffix test, "DBUserID" is skipped as well as "id".
     */
    public void checkInitJSon(DBObject o) {
        try {
            ArrayList<String> jLines = getInitJSON(o);

            boolean ok = false;

            ArrayList<String> toCorrect = new ArrayList<String>();

            for (String s : o.listModifier()) {
                ok = false;

                for (String t : jLines) {
                    // A match counts only if it starts after the first character of the line
                    // (indexOf > 0).
                    if (t.indexOf(s.toLowerCase()) > 0) {
                        ok = true;
                        break;
                    }
                }
                if (!ok) {
                    if (!s.toLowerCase().endsWith("id")) {
                        // Builds a suggested assignment line for the missing field, leaving getX
                        // for the reader to replace with the right getter.
                        toCorrect.add(" this." + s + " = j.getX(\"" + s.toLowerCase() + "\");");
                    }
                }
            }
            if (toCorrect.size() > 0) {
                Debug.p("InitObject: " + o.getClass());
                w.write("__Init__\r\n");
                for (String x : toCorrect) {
                    Debug.println(x);
                    w.write(x + "\r\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the object's source file and collects the lines of its init(JSONObject ...) method
     * that call a getter. Blank lines are ignored. If the file cannot be opened, the exception is
     * caught and an empty list is returned, so checkInitJSon then reports every field whose name
     * does not end in "id".
     */
    public ArrayList<String> getInitJSON(DBObject o) {
        ArrayList<String> list = new ArrayList<String>();
        File file = null;
        try {
            file = getFile(o);

            String line = null;
            BufferedReader f = new BufferedReader(new FileReader(file));
            boolean start = false;

            while ((line = f.readLine()) != null) {
                if (line.trim().length() > 0) {
                    // The marker must start after the first character of the line; once found,
                    // collection stays on for the rest of the scan.
                    if (line.indexOf("init(JSONObject") > 0) {
                        start = true;
                    }

                    if (start) {
                        if (line.indexOf(".get") > 0) {
                            list.add(line);
                        }

                        // The stop test comes after the collection step, so a line holding both
                        // ".get" and "}" is kept before the loop stops, and a "}" seen before any
                        // getter line does not stop it.
                        if (list.size() > 0) {
                            if (line.indexOf("}") >= 0) {
                                break;
                            }
                        }
                    }
                }
            }
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Maps the class name to a source path under src/main/java in the working directory, for example
     * a.b.C becomes src/main/java/a/b/C.java.
     */
    public File getFile(DBObject o) {
        File ret = null;
        try {
            String p = "src" + File.separator + "main" + File.separator + "java" + File.separator
                    + o.getClass().getCanonicalName().replace('.', File.separatorChar) + ".java";
            ret = new File(p);
            Debug.p("File: " + ret.getAbsolutePath() + " " + ret.exists());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unlike checkInitJSon, the lower-case field name must equal a JSON key exactly, so a key that
     * only contains the name does not count.
     */
    public void checkJSon(DBObject o) {
        try {
            JSONObject j = o.getJSON();

            String t = null;
            Iterator<String> it = j.keys();

            boolean ok = false;

            ArrayList<String> toCorrect = new ArrayList<String>();

            for (String s : o.listModifier()) {
                ok = false;

                // A fresh iterator is needed for each field because the previous search used up
                // the last one.
                it = j.keys();
                while (it.hasNext()) {
                    t = it.next();
                    if (t.equals(s.toLowerCase())) {
                        ok = true;
                        break;
                    }
                }
                if (!ok) {
                    if (!s.toLowerCase().endsWith("id")) {
                        // The suggested put line names the key but leaves the value expression
                        // after "this." for the reader to fill in.
                        toCorrect.add("j.put(\"" + s.toLowerCase() + "\", this." + ");");
                    }
                }
            }
            if (toCorrect.size() > 0) {
                Debug.p("Object: " + o.getClass());
                w.write("__JSON__ \r\n");
                for (String x : toCorrect) {
                    Debug.println(x);
                    w.write(x + "\r\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void testDBObject() {
        dbObjects();
    }


    /**
     * Runs Debug.init first so that logging works during setup, and System.exit(0) then ends the
     * process whether or not the checks succeeded.
     */
    public static void main(String[] args) {
        try {
            Debug.init();

            DBTest testMain = new DBTest();

            testMain.initFactoryTest();

            testMain.testDBObject();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.exit(0);
    }
}
