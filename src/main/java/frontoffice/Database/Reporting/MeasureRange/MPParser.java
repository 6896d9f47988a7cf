/*
 * Parses an optional bracketed suffix in a measure position's description into a display unit, a
 * scale factor and a sort number. When there is no suffix it falls back to the position's own
 * power unit, factor 1.0 and sort number 0. One shared instance from getDefault is reused, and
 * each setMeasurePos call resets and reparses all three fields, so the getters must be read right
 * after setting the position they belong to.
 */
package frontoffice.Database.Reporting.MeasureRange;

import frontoffice.Database.Measure.MeasurePos;

import java.util.StringTokenizer;

public class MPParser {
    public static MPParser mpParser = null;

    MeasurePos measurePos = null;

    String powerUnit = null;
    double factor = 1.0;
    int sortNr = 0;

    private MPParser(){
        
    }
    
    public static MPParser getDefault(){
        if(mpParser==null)
            mpParser = new MPParser();
        return mpParser;
    }
    public void setMeasurePos(MeasurePos measurePos){
        this.measurePos = measurePos;
        powerUnit = measurePos.getPowerUnit();
        factor = 1.0;
        sortNr = 0;
        if(measurePos.getDescription()!=null && measurePos.getDescription().indexOf("[")>=0){
            init();
        }
    }

    // Reads "[unit;factor;sortNr]" from the description
    private void init(){
        int pos1 = measurePos.getDescription().indexOf("[");
        int pos2 = measurePos.getDescription().indexOf("]",pos1+1);

        if (pos2 > 0) {
          String text = measurePos.getDescription().substring(pos1 + 1, pos2).trim();
          // StringTokenizer drops empty tokens, so "[;2]" yields unit "2" and no factor: a field
          // cannot be skipped by leaving it blank.
          StringTokenizer tokenizer = new StringTokenizer(text, ";");

          if (tokenizer.hasMoreTokens()) {
            powerUnit = tokenizer.nextToken().trim();
          }
          if (tokenizer.hasMoreTokens()) {
            // A decimal comma is accepted: "[kW;0,001;2]" gives unit kW, factor 0.001 and sort
            // number 2; an unparsable factor stays 1.0.
            String f = tokenizer.nextToken().trim().replace(',','.');
              try{
                  factor = Double.parseDouble(f);

              }catch(NumberFormatException ex){
                  factor = 1.0;
                  ex.printStackTrace();
              }
          }
          if (tokenizer.hasMoreTokens()) {
            String s = tokenizer.nextToken().trim();
              try{
                  sortNr = Integer.parseInt(s);

              }catch(NumberFormatException ex){
                  sortNr = 0;
                  ex.printStackTrace();
              }
          }
        }
    }
    public String getPowerUnit(){
        return powerUnit;
    }

    public double getFactor(){
        return factor;
    }

    public int getSortNr(){
        return sortNr;
    }

}
