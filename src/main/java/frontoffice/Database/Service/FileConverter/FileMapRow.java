/*
 * Holds one row of a FileMap as a sparse Object array and converts cells on demand into strings,
 * numbers and dates. Text files fill cells with String values, while Excel files give String,
 * Double or Long values. The typed getters by position parse a cell's string form and accept comma
 * or dot as separator. The by-name variants resolve the column through the owning FileMap's header
 * map, and use the given default index only when no header row has been set.
 */
package frontoffice.Database.Service.FileConverter;

import frontoffice.Database.Toolbox;

public class FileMapRow {

    int _debugIndex = 0;
    Object[] data = null;
    FileMap fileMap = null;
    long baseTime = 0;

    public FileMapRow(FileMap fileMap, int debugIndex) {
        this.fileMap = fileMap;
        this._debugIndex = debugIndex;
    }

    /**
     * The array grows to exactly index+1 on demand, copying old cells, and skipped positions stay
     * null: add(3, x) on an empty row gives length 4 with cells 0 to 2 null.
     */
    public void add(int index, Object o) {
        if (data == null) {
            data = new Object[index + 1];
        } else {
            if (data.length <= index) {
                Object[] newData = new Object[index + 1];
                System.arraycopy(data, 0, newData, 0, data.length);
                data = newData;
                newData = null;
            }
        }
        data[index] = o;
    }

    /**
     * An index at or past the end gives null rather than an exception.
     */
    public Object get(int index) {
        if (data != null && data.length > index) {
            return data[index];
        } else {
            return null;
        }
    }

    public int getLength() {
        if (data != null) {
            return data.length;
        } else {
            return 0;
        }
    }

    /**
     * Null cells give ""; Double, Long and Integer use toString, so an Excel number 5 reads as
     * "5.0". Any other type is cast to String and throws ClassCastException if it is not one.
     */
    public String getString(int index) {
        Object o = get(index);
        String s = null;
        if (o != null) {

            if (o instanceof java.lang.Double) {
                s = ((java.lang.Double) o).toString();
            } else if (o instanceof java.lang.Long) {
                s = ((Long) o).toString();
            } else if (o instanceof java.lang.Integer) {
                s = ((Integer) o).toString();
            } else {
                s = (String) o;
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Double cells are returned as stored; anything else is parsed from its string after
     * Toolbox.removeNotDigit and trim. An empty result gives 0, and unparseable text throws
     * NumberFormatException.
     */
    public double getDouble(int index) {
        if (index < getLength() && ((data[index] instanceof java.lang.Double))) {
            return ((java.lang.Double) data[index]).doubleValue();
        } else {

            String s = getString(index);
            if (s != null) {
                s = Toolbox.removeNotDigit(s).trim();
            }

            if (s != null && s.length() > 0) {
                int p1 = s.indexOf(",");
                int p2 = s.indexOf(".");
                // Both separators present are read as dot thousands and comma decimal, so
                // "13.321,65" becomes "13321.65"; a lone comma is the decimal point ("3,5" gives
                // 3.5), and a lone dot is left as is.
                if (p1 >= 0 && p2 >= 0) {
                    //13.321,65
                    s = Toolbox.removeChar(s, '.');
                    s = s.replace(',', '.');
                } else {
                    if (p1 >= 0) {
                        s = s.replace(',', '.');
                    }
                }
                double d = Double.parseDouble(s);

                return d;
            } else {
                return 0;
            }
        }
    }

    /**
     * Same parsing as getDouble(int), but an empty cell gives null instead of 0.
     */
    public java.lang.Double getDoubleObject(int index) {
        if (index < getLength() && ((data[index] instanceof java.lang.Double))) {
            return ((java.lang.Double) data[index]);
        } else {

            String s = getString(index);
            if (s != null) {
                s = Toolbox.removeNotDigit(s).trim();
            }

            if (s != null && s.length() > 0) {
                int p1 = s.indexOf(",");
                int p2 = s.indexOf(".");
                if (p1 >= 0 && p2 >= 0) {
                    //13.321,65
                    s = Toolbox.removeChar(s, '.');
                    s = s.replace(',', '.');
                } else {
                    if (p1 >= 0) {
                        s = s.replace(',', '.');
                    }
                }
                Double d = Double.parseDouble(s);

                return d;
            } else {
                return null;
            }
        }
    }

    /**
     * Built on the primitive getDouble, so an empty cell gives 0, not null; intValue truncates
     * toward zero, so 3.9 gives 3 and -3.9 gives -3.
     */
    public Integer getInteger(int index) {
        Double f = getDouble(index);
        if (f != null) {
            return f.intValue();
        } else {
            return null;
        }
    }

    /**
     * Parses the raw string without removeNotDigit and cuts at the decimal separator instead of
     * rounding: "13.321,65" gives 13321, "3,7" gives 3 and an Excel "5.0" gives 5. Empty gives
     * null, and other text throws NumberFormatException.
     */
    public Long getLong(int index) throws Exception {

        String s = getString(index);
        if (s != null && s.length() > 0) {
            int p1 = s.indexOf(",");
            int p2 = s.indexOf(".");
            if (p1 >= 0 && p2 >= 0) {
                //13.321,65
                s = Toolbox.removeChar(s, '.');
                s = s.substring(0, s.indexOf(','));
            } else {
                if (p1 >= 0) {
                    s = s.substring(0, s.indexOf(','));
                } else if (p2 >= 0) {
                    s = s.substring(0, s.indexOf('.'));
                }
            }
            return Long.parseLong(s);
        } else {
            return null;
        }
    }

    /**
     * With a header map the default index is ignored, and a name not in the map gives ""; matching
     * ignores case because the map keys are lowercase.
     */
    public String getString(String name, int defaultIndex) {
        if (fileMap.getIndexMap() != null) {
            int i = -1;
            Integer indexValue = fileMap.getIndexMap().get(name.toLowerCase());
            if (indexValue != null) {
                i = indexValue.intValue();
            }
            if (i >= 0) {
                return getString(i);
            } else {
                return "";
            }
        } else {
            return getString(defaultIndex);
        }
    }

    /**
     * Unlike the overload above, a missing header map also gives "".
     */
    public String getString(String name) {
        if (fileMap.getIndexMap() != null) {
            int i = -1;

            Integer indexValue = fileMap.getIndexMap().get(name.toLowerCase());
            if (indexValue != null) {
                i = indexValue.intValue();
            }
            if (i >= 0) {
                return getString(i);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * A name missing from the header map gives 0 rather than null.
     */
    public Integer getInteger(String name, int defaultIndex) {
        if (fileMap.getIndexMap() != null) {
            Integer indexValue = fileMap.getIndexMap().get(name.toLowerCase());
            return indexValue != null ? getInteger(indexValue) : Integer.valueOf(0);
        } else {
            return getInteger(defaultIndex);
        }
    }

    /**
     * Values above 100,000,000 are taken as epoch milliseconds, the form Excel date cells are
     * stored in; smaller or empty values go to Toolbox.getUTC with the format. For example,
     * "04.03.2011" yields 4 from getLong, so the string is parsed with the format.
     */
    public java.util.Date getDate(int defaultIndex, String format) throws Exception {
        java.util.Date date = null;


        Long t = getLong(defaultIndex);
        if (t != null && (t > 100000000L)) {
            date = new java.util.Date(t.longValue());
        } else {
            String s = getString(defaultIndex);
            date = new java.util.Date(Toolbox.getUTC(s, format));
        }
        return date;
    }

    /**
     * Uses a higher cutoff than getDate(int, String), 10,000,000,000, so a number such as 20110304
     * is parsed as text through Toolbox.getUTC. A name missing from the header map leaves t at 0
     * and hands "" to getUTC.
     */
    public java.util.Date getDate(String name, int defaultIndex, String format) throws Exception {
        java.util.Date date = null;
        long t = 0;

        if (fileMap.getIndexMap() != null) {


            if (fileMap.getIndexMap().get(name.toLowerCase()) != null) {
                Long l = getLong(fileMap.getIndexMap().get(name.toLowerCase()));
                if (l != null) {
                    t = l.longValue();
                }
            } else {
                t = 0;
            }


        } else {
            Long l = getLong(defaultIndex);
            if (l != null) {
                t = l.longValue();
            }
        }

        if (t > 10000000000L) {
            date = new java.util.Date(t);
        } else {
            String s = getString(name, defaultIndex);
            date = new java.util.Date(Toolbox.getUTC(s, format));
        }

        return date;
    }

    /**
     * A name missing from the header map gives null.
     */
    public Long getLong(String name, int defaultIndex) throws Exception {
        if (fileMap.getIndexMap() != null) {
            Integer indexValue = fileMap.getIndexMap().get(name.toLowerCase());
            return indexValue != null ? getLong(indexValue) : null;
        } else {
            return getLong(defaultIndex);
        }
    }

    /**
     * With a header map, any exception ends in 0, including a name missing from the map. Without
     * one, an empty cell gives 0.
     */
    public long getLongNotNull(String name, int defaultIndex) throws Exception {
        if (fileMap.getIndexMap() != null) {
            try {
                return getLong(fileMap.getIndexMap().get(name.toLowerCase()));
            } catch (Exception e) {
            }
            return 0;
        } else {
            Long l = getLong(defaultIndex);
            return l != null ? l.longValue() : 0;
        }
    }

    /**
     * A name missing from the header map gives 0.
     */
    public double getDouble(String name, int defaultIndex) {
        if (fileMap.getIndexMap() != null) {
            if (fileMap.getIndexMap().get(name.toLowerCase()) != null) {
                return getDouble(fileMap.getIndexMap().get(name.toLowerCase()));
            } else {
                return 0;
            }
        } else {
            return getDouble(defaultIndex);
        }
    }

    /**
     * Tries the exact lowercase name first, then every header starting with it. Each prefix match
     * overwrites the result, so with several matches, such as "price" against "price net" and
     * "price gross", the value comes from whichever the HashMap iterates last. No match gives 0.
     */
    public double getDoubleFind(String name, int defaultIndex) {
        double ret = 0;
        if (fileMap.getIndexMap() != null) {
            if (fileMap.getIndexMap().get(name.toLowerCase()) != null) {
                ret = getDouble(fileMap.getIndexMap().get(name.toLowerCase()));
            } else {
                for (String k : fileMap.getIndexMap().keySet()) {
                    if (k.toLowerCase().startsWith(name.toLowerCase())) {
                        ret = getDouble(fileMap.getIndexMap().get(k.toLowerCase()));
                    }
                }
            }
        } else {
            ret = getDouble(defaultIndex);
        }
        return ret;
    }

    /**
     * A name missing from the header map gives null.
     */
    public Double getDoubleObject(String name, int defaultIndex) {
        if (fileMap.getIndexMap() != null) {
            Integer indexValue = fileMap.getIndexMap().get(name.toLowerCase());
            return indexValue != null ? getDoubleObject(indexValue) : null;
        } else {
            return getDoubleObject(defaultIndex);
        }
    }

    /**
     * Returns the backing array itself, which is null for a row with no cells.
     */
    public Object[] getData() {
        return data;
    }

    public FileMap getFileMap() {
        return fileMap;
    }

    /**
     * Strips the last extension, so "test1.csv" gives "test1"; a name whose only dot is its first
     * character, such as ".csv", is kept whole.
     */
    public String getFileNameShort() {
        String f = fileMap.getFileName();
        int pos = f.lastIndexOf(".");
        if (pos > 0) {
            f = f.substring(0, pos);
        }
        return f;
    }

    /**
     * Zero-based position of the row in its source: the line number for text and the sheet row for
     * Excel.
     */
    public int getIndex() {
        return _debugIndex;
    }

    public void setIndex(int index) {
        this._debugIndex = index;
    }

}
