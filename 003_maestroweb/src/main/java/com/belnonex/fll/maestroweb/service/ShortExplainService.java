/*
 * Maps an exception type name, matched case-insensitively, to a stored count and to short Japanese
 * explanation and remedy texts. The name is lowercased and looked up in index to get a position
 * from 0 to 18. That position selects one entry from each of three parallel lists. All lookups are
 * static and read tables filled once by double-brace initializers. A null name throws
 * NullPointerException at toLowerCase.
 */
package com.belnonex.fll.maestroweb.service;

import java.util.ArrayList;
import java.util.HashMap;

public class ShortExplainService {

    /**
     * Keys are lowercase simple exception names. Each value is a position into nPosts, explanation
     * and solution, so all four tables must keep 19 entries in the same order.
     */
    @SuppressWarnings("serial")
	private final static HashMap<String,Integer> index = new HashMap<String,Integer>() {{
        put("arithmeticexception",0);
        put("arraystoreexception",1);
        put("bufferoverflowexception",2);
        put("bufferunderflowexception",3);
        put("classcastexception",4);
        put("cmmexception",5);
        put("concurrentmodificationexception",6);
        put("emptystackexception",7);
        put("illegalargumentexception",8);
        put("illegalmonitorstateexception",9);
        put("illegalstateexception",10);
        put("indexoutofboundsexception",11);
        put("missingresourceexception",12);
        put("negativearraysizeexception",13);
        put("nosuchelementexception",14);
        put("nullpointerexception",15);
        put("rejectedexecutionexception",16);
        put("securityexception",17);
        put("unsupportedoperationexception",18);
    }};

    /**
     * These counts are read only by position. For example, entry 15 (nullpointerexception) is
     * 8397, and entry 5 is 0, which is returned as it is.
     */
    @SuppressWarnings("serial")
    private final static ArrayList<Integer> nPosts = new ArrayList<Integer>(){{
        add(74);
        add(67);
        add(6);
        add(8);
        add(1265);
        add(0);
        add(605);
        add(12);
        add(875);
        add(79);
        add(975);
        add(2108);
        add(16);
        add(15);
        add(502);
        add(8397);
        add(11);
        add(83);
        add(185);
    }};
    
    /**
     * Returns -1 when the name is not a key, which keeps an unknown type apart from a stored 0.
     * For example, "IllegalStateException" lowercases to position 10 and gives 975.
     */
    public static int getNumPosts(String errortype){
    	if(index.containsKey(errortype.toLowerCase()))
    		return nPosts.get(index.get(errortype.toLowerCase()));
    	else
    		return -1;
    }

    /**
     * Position i holds the text for the key whose index value is i; for example, position 4 is for
     * classcastexception.
     */
    @SuppressWarnings("serial")
    private final static ArrayList<String> explanation = new ArrayList<String>(){{
        add("算術演算に関する例外です。");
        add("不正な型のオブジェクトを配列に格納しようとすると発生する例外です。");
        add("バッファーの限界よりも大きな場所にアクセスしようとすると発生する例外です。");
        add("バッファーに十分な量のデータがない場合に発生する例外です。");
        add("型キャストに問題が発生した場合の例外です。");
        add("CMMはカラーマネージメントモジュールの略。色空間に関する例外です。");
        add("オブジェクトを同時に異なるスレッドから変更したい際に発生する例外です。");
        add("空のstackからオブジェクトを取り出そうとすると発生する例外です。");
        add("関数に不正な引数が与えられると発生する例外です。");
        add("マルチスレッドのプログラムで、モニターに関する問題があると発生する例外です。");
        add("オブジェクトなどに許されていない操作を行った場合に発生する例外です。");
        add("配列のインデックス範囲外にアクセスしようとすると発生する例外です。");
        add("アクセスしようとしているリソースにアクセスできないと発生する例外です。");
        add("配列に負数のインデックスでアクセスすると発生する例外です。");
        add("存在しないオブジェクトなどにアクセスすると発生する例外です。");
        add("存在しないオブジェクトにアクセスすると発生する例外です。");
        add("実行が拒否された場合に発生する例外です。");
        add("セキュリティ上の問題が発生した場合の例外です。");
        add("実行できない命令を与えた場合に発生する例外です。");
    }};

    /**
     * Uses the same order as explanation. Positions 11 and 13 hold the same text, so editing one
     * leaves the other as it was.
     */
    @SuppressWarnings("serial")
    private final static ArrayList<String> solution = new ArrayList<String>(){{
        add("0除算などがないか確認してください。BigDecimal関連のメソッド使用方法が誤っている例も散見されます。");
        add("型を確認してください。ArrayListと配列の取り違えにも注意してください。");
        add("配列等にアクセスしている場所で、境界値チェックを行ってください。ロジックを見直して、不正な場所にアクセスしないようにしてください。");
        add("関数に型が正しく指定されていない場合や、バッファーの開始位置が正しく指示されていない場合があります。");
        add("型キャストできない型同士を代入していないかの確認や、キャストを明示することを検討してください。toArray()の返り値の型はObjectであることの注意してください。");
        add("カラーモジュールに関する部分を精査してください。");
        add("マルチスレッドプログラムの場合、ロジックを確認してください。シングルスレッドを意図したプログラムでも、ループ中のArrayListを中で変更しようとすると発生します。");
        add("スタックが空でないか確認するか、空にならないようなロジックを実装してください。");
        add("関数の使い方を確認してください。引数の中にnullのものがないか確認してください。");
        add("スレッドの使い方を確認してください。");
        add("Immutableなデータコンテナの内容を変更していないか確認してください。クラスや関数の使い方を確認してください。");
        add("配列のインデックスを確認してください。");
        add("アクセスできない場合に備えて、try-catchの使用を検討してください。");
        add("配列のインデックスを確認してください。");
        add("イテレータやデータコンテナの操作を再確認してください。");
        add("オブジェクトがnullかどうか確認してください。");
        add("クラスやメソッドの使い方を確認してください。タスクを実行しすぎていないか確認してください。try-catchを使い、エラーを回避することを検討してください。");
        add("実行環境が正しくセットアップされているか確認してください。try-catchを使い、エラー回避を検討してください。");
        add("SingletonListや、asList()で生成したListに変更を加えられないことに注意してください。");
    }};

    /**
     * An unknown name gets an English fallback string rather than null.
     */
    public static String getExplain(String errortype){
        if(!index.containsKey(errortype.toLowerCase())) return "No explanation available.";
        return explanation.get(index.get(errortype.toLowerCase()));
    }

    /**
     * Works like getExplain but has its own fallback text.
     */
    public static String getSolution(String errortype){
        if(!index.containsKey(errortype.toLowerCase())) return "No solution available.";
        return solution.get(index.get(errortype.toLowerCase()));
    }
}
