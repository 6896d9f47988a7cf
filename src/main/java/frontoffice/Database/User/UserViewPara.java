/*
 * Holds one "NAME=value" parameter of a user view, parsed from text; the name is trimmed and
 * upper-cased, the value kept raw. Typed getters parse the value on demand and, on a
 * NumberFormatException, print it and return 0, false or null.
 */
package frontoffice.Database.User;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;

import java.awt.Color;
import java.io.Serializable;

public class UserViewPara implements Serializable {

  private static final long serialVersionUID = -702911817733784523L;
private String name = null;
private String value = null;

/**
 * Splits at the first "="; without one, or with "=" first, name and value stay null. Example: "
 * max = 5" gives name "MAX" and value " 5", not trimmed.
 */
public UserViewPara(String text) {
  int pos = text.indexOf("=");
  if(pos > 0) {
    name = text.substring(0, pos).trim().toUpperCase();
    value = text.substring(pos+1);
  }
}

public void setValue(String value) {
  this.value = value;
}

public void setValue(long value) {
  this.value = new StringBuilder().append(value).toString();
}

public double getDoubleValue() {
  double ret = 0;
  try {
    // Double.parseDouble ignores surrounding blanks, so " 5" gives 5.0.
    ret = Double.parseDouble(value);
  } catch(NumberFormatException ex) {
    ex.printStackTrace();
  }
  return ret;
}

/**
 * Parses as a double and truncates, so "2.7" gives 2.
 */
public int getIntValue() {
  int ret = 0;
  try {
    ret = (int)Double.parseDouble(value);
  } catch(NumberFormatException ex) {
    ex.printStackTrace();
  }
  return ret;
}

public long getLongValue() {
  long ret = 0;
  try {
    // Long.parseLong accepts no blanks or decimals, so " 5" or "2.7" give 0.
    ret = Long.parseLong(value);
  } catch(NumberFormatException ex) {
    ex.printStackTrace();
  }
  return ret;
}

public boolean getBooleanValue() {
  boolean ret = false;
  try {
    // Boolean.parseBoolean does not throw; only "true" in any case gives true.
    ret = Boolean.parseBoolean(value);
  } catch (NumberFormatException ex) {
    ex.printStackTrace();
  }
  return ret;
}

public Color getColorValue() {
  Color ret = null;
  try {
    String t = Toolbox.removeChar(value, ' ');
    if (t != null) {
      t = t.trim();
      // Same RRGGBB parsing as UserObject.getColor: "FF0000" gives red 255, green 0, blue 0.
      if (t.length() > 5) {
        int r = Integer.parseInt(t.substring(0, 2), 16);
        int g = Integer.parseInt(t.substring(2, 4), 16);
        int b = Integer.parseInt(t.substring(4, 6), 16);
        ret = new Color(r, g, b);
      }
    }
  } catch (NumberFormatException ex) {
    ex.printStackTrace();
  }
  return ret;
} // getColorValue

public String getValue() {
  return value;
} // getValue

public String getName() {
  return name;
} // getName

public String toString() {
  return new StringBuilder(String.valueOf(name)).append("=").append(value)
      .toString();
} // toString

/**
 * Compares names only, ignoring case; values are not compared.
 */
public boolean equals(UserViewPara p) {
  return name.equalsIgnoreCase(p.getName());
}

public static void main(String args[]) {
  // Parses to name "MAX" with an empty value, so it prints "reportpara:MAX=".
  UserViewPara para = new UserViewPara("max=");
  Debug.println(new StringBuilder("reportpara:").append(para).toString());
} // main
} // UserViewPara
