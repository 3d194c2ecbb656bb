/*
 * Gives a worker direct JDBC access to the maestroweb MariaDB database outside Spring. The
 * constructor opens one connection that get, update and addResult all reuse, so one instance
 * serves a unit of work and ends with close. get reads an inquiry by id, update writes its fields
 * back, and addResult appends a result whose subId is counted inside the INSERT. SQLExceptions are
 * printed and swallowed, never thrown to the caller.
 */
package com.belnonex.fll.maestroweb.repository;

import com.belnonex.fll.maestroweb.entity.Inquiry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ThreadDao{
	/**
	 * Stays null if the constructor fails, and later calls then throw NullPointerException, which
	 * their SQLException handlers do not catch.
	 */
	Connection con;

	public ThreadDao(){
		try {Class.forName("org.mariadb.jdbc.Driver");
			// A single Connection is shared by all calls to this instance until close.
			con =DriverManager.getConnection("jdbc:mariadb://db:3306/maestroweb", "maestroweb", "<DB_PASSWORD>");
			// addResult counts the inquiry's rows in its INSERT: read committed, that count takes no gap
			// locks, so workers adding results at once do not deadlock and lose a row
			con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		}catch (Exception e){e.printStackTrace();}
	}


	public Inquiry get(long id) {
		Inquiry inquiry = new Inquiry();
		try {
			String sql = "SELECT id, name, email, contents, created, errortype, line, result FROM inquiry where id = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setLong(1, id);
			ResultSet res = pstmt.executeQuery();

			// No row leaves the Inquiry with its default field values.
			if (res.next()) {
				inquiry.setId(res.getInt("id"));
				inquiry.setName(res.getString("name"));
				inquiry.setEmail(res.getString("email"));
				inquiry.setContents(res.getString("contents"));
				inquiry.setCreated(res.getTimestamp("created").toLocalDateTime());
				inquiry.setErrortype(res.getString("errortype"));
				inquiry.setLine(res.getInt("line"));
				inquiry.setResult(res.getString("result"));
			}
			pstmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return inquiry;
	}



	public void update(Inquiry inquiry){
		try{
			// Every column except id and created is overwritten from the given Inquiry.
			String sql = "UPDATE inquiry SET name = ?, email = ?,contents = ?, errortype = ?, line = ?, result = ? WHERE id = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1,inquiry.getName());
			pstmt.setString(2,inquiry.getEmail());
			pstmt.setString(3,inquiry.getContents());
			pstmt.setString(4,inquiry.getErrortype());
			pstmt.setInt(5,inquiry.getLine());
			pstmt.setString(6,inquiry.getResult());
			pstmt.setInt(7,inquiry.getId());
			pstmt.executeUpdate();
			pstmt.close();
		}catch(SQLException e){
			e.printStackTrace();
		}
	}

	public void addResult(int id, int aId, String matchedLines,double time,String engine){
		try{
			// subId は同じ問い合わせIDの既存件数から採番する
			String sql = "INSERT INTO result (id, aId, matchedLines,time,engine,subId) VALUES (?,?,?,?,?, (select cnt FROM (SELECT COUNT('subId') as cnt from result where id=?) as tmp) );";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1,id);
			pstmt.setInt(2,aId);
			pstmt.setString(3,matchedLines);
			pstmt.setDouble(4,time);
			pstmt.setString(5,engine);
			// The sixth placeholder is the id inside the count subquery, so id is bound twice.
			pstmt.setInt(6,id);
			pstmt.executeUpdate();
			pstmt.close();

		}catch (SQLException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 問い合わせ1件の処理が終わったら接続を閉じる
	 */
	public void close(){
		try{
			// The connection is not reopened, so this instance cannot be used after close.
			con.close();
		}catch(SQLException e){
			e.printStackTrace();
		}
	}

}
