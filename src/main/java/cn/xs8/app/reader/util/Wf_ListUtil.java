package cn.xs8.app.reader.util;

import java.util.Vector;

public class Wf_ListUtil {
	public static void listCopy(Vector<String> s,Vector<String> d){
		d.clear();
		for(int i=0;i<s.size();i++){
			d.add(s.get(i));
		}
	}
}
