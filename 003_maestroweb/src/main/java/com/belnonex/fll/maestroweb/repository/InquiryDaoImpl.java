/*
 * Reads and writes the inquiry table through jdbcTemplate1. An insert returns the generated id, an
 * update rewrites every column except id and created, and every read maps rows through toInquiry.
 * Paging orders by id descending so page 0 holds the newest ten, while getAll orders ascending. A
 * lookup by id returns null rather than throwing when no row matches.
 */
package com.belnonex.fll.maestroweb.repository;

import com.belnonex.fll.maestroweb.entity.Inquiry;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

/***
 * 
 * このクラスはInquiryテーブルにアクセスするためのクラスです。
 * 
 */
@Repository
public class InquiryDaoImpl implements InquiryDao {

	/**
	 * Shared select list. toInquiry reads columns by these same names, so renaming one here means
	 * renaming it there as well.
	 */
	private static final String COLUMNS = "id, name, email, contents, created, errortype, line, result";

	@Autowired
	@Qualifier("jdbcTemplate1")
	private JdbcTemplate jdbcTemplate;

	/**
	 * このメソッドは問い合わせを追加し、採番されたIDを返します。
	 * 
	 * @param inquiry 問い合わせ
	 * @return 問い合わせID
	 */
	@Override
	public long insertInquiry(Inquiry inquiry) {
		String sql = "INSERT INTO inquiry (name, email, contents, created, errortype, line, result) VALUES (?,?,?,?,?,?,?);";
		KeyHolder keyHolder = new GeneratedKeyHolder();
		// The statement is prepared with RETURN_GENERATED_KEYS so the keyHolder receives the
		// auto-assigned id. Without that flag getKey would have no key to return.
		jdbcTemplate.update(con -> {
			PreparedStatement pstmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, inquiry.getName());
			pstmt.setString(2, inquiry.getEmail());
			pstmt.setString(3, inquiry.getContents());
			// A null created value is bound as SQL NULL, because Timestamp.valueOf cannot take
			// null.
			pstmt.setTimestamp(4, inquiry.getCreated() == null ? null : Timestamp.valueOf(inquiry.getCreated()));
			pstmt.setString(5, inquiry.getErrortype());
			pstmt.setInt(6, inquiry.getLine());
			pstmt.setString(7, inquiry.getResult());
			return pstmt;
		}, keyHolder);
		return keyHolder.getKey().longValue();
	}

	@Override
	public int updateInquiry(Inquiry inquiry) {
		String sql = "UPDATE inquiry SET name = ?, email = ?, contents = ?, errortype = ?, line = ?, result = ? WHERE id = ?;";
		// Returns the number of changed rows, which is 0 when no row has the given id.
		return jdbcTemplate.update(sql, inquiry.getName(), inquiry.getEmail(), inquiry.getContents(),
				inquiry.getErrortype(), inquiry.getLine(), inquiry.getResult(), inquiry.getId());
	}

	@Override
	public List<Inquiry> getAll() {
		return jdbcTemplate.query("SELECT " + COLUMNS + " FROM inquiry ORDER BY id;", this::toInquiry);
	}

	/**
	 * このメソッドは新しい順に10件ずつ区切った問い合わせの index ページ目(0から)を返します。
	 * 
	 * @param index ページ番号
	 */
	@Override
	public List<Inquiry> get10(int index) {
		// The offset is the page times ten, so page 2 skips the newest 20 rows and returns rows 21
		// to 30.
		return jdbcTemplate.query("SELECT " + COLUMNS + " FROM inquiry ORDER BY id DESC LIMIT 10 OFFSET ?;",
				this::toInquiry, index * 10);
	}

	@Override
	public int getCount() {
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM inquiry;", Integer.class);
	}

	/**
	 * 該当する問い合わせがない場合は null を返します。
	 */
	@Override
	public Inquiry get(long id) {
		List<Inquiry> list = jdbcTemplate.query("SELECT " + COLUMNS + " FROM inquiry WHERE id = ?;", this::toInquiry, id);
		// query returns an empty list rather than throwing when nothing matches, and that empty
		// list is what produces the null result.
		return list.isEmpty() ? null : list.get(0);
	}

	private Inquiry toInquiry(ResultSet rs, int rowNum) throws SQLException {
		Inquiry inquiry = new Inquiry();
		inquiry.setId(rs.getInt("id"));
		inquiry.setName(rs.getString("name"));
		inquiry.setEmail(rs.getString("email"));
		inquiry.setContents(rs.getString("contents"));
		Timestamp created = rs.getTimestamp("created");
		inquiry.setCreated(created == null ? null : created.toLocalDateTime());
		inquiry.setErrortype(rs.getString("errortype"));
		inquiry.setLine(rs.getInt("line"));
		inquiry.setResult(rs.getString("result"));
		return inquiry;
	}
}
