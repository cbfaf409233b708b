/*
 * Remaps single characters before text is encoded to bytes, and decodes bytes with the same
 * charset. The constructor parses a comma-separated list of hex pairs old:new into two parallel
 * strings. convert swaps each character found among the old ones for its partner, and getBytes
 * applies convert before encoding. getString decodes with no remapping.
 */
package jp.co.cybelio.vrq.sql.util;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

public class UnicodeConverter {

    /**
     * Starts as the platform default charset name reported by a reader over an empty stream; a
     * non-empty constructor argument replaces it.
     */
    private String encoding=new InputStreamReader(new ByteArrayInputStream(new byte[0])).getEncoding();
    private String[] mappings=null;

    public UnicodeConverter(String parameters){
        this(parameters,null);
    }

    public UnicodeConverter(String parameters,String encoding){
        if(encoding!=null&&encoding.length()>0) this.encoding=encoding;
        StringBuffer oldchars=new StringBuffer();
        StringBuffer newchars=new StringBuffer();
        StringTokenizer st=new StringTokenizer(parameters,",");
        while(st.hasMoreTokens()){
            String s=st.nextToken();
            int sep=s.indexOf(':');
            // A token needs text on both sides of the colon; malformed tokens and bad hex are
            // skipped. Both codes are parsed before either is appended, so the two buffers stay
            // aligned index for index.
            if(sep>0&&sep<s.length()-1){
                String oldcode=s.substring(0,sep);
                String newcode=s.substring(sep+1);
                try{
                    char newchar=(char)Integer.parseInt(newcode,16);
                    char oldchar=(char)Integer.parseInt(oldcode,16);
                    newchars.append(newchar);
                    oldchars.append(oldchar);
                }catch(Exception e){};
            }
        }
        if(newchars.length()>0)
            mappings=new String[]{newchars.toString(),oldchars.toString()};
    }

    public String convert(String s){
        if(s!=null&&mappings!=null){
            char[] buf=null;
            int len=s.length();
            for(int i=0;i<len;i++){
                // indexOf returns the first matching old code, so the earliest pair wins when an
                // old code repeats. The array is copied only on the first hit: with 41:61, "ABA"
                // becomes "aBa", and a string with no hits is returned as the same instance.
                int pos=mappings[1].indexOf(s.charAt(i));
                if(pos>=0){
                    if(buf==null) buf=s.toCharArray();
                    buf[i]=mappings[0].charAt(pos);
                }
            }
            if(buf!=null) s=new String(buf);
        }
        return s;
    }

    public byte[] getBytes(String s) throws UnsupportedEncodingException{
        return convert(s).getBytes(encoding);
    }

    public String getString(byte[] b) throws UnsupportedEncodingException{
        return getString(b,0,b.length);
    }

    public String getString(byte[] b,int off,int len) throws UnsupportedEncodingException{
        return new String(b,off,len,encoding);
    }
}
