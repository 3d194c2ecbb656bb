-- Tables of the maestroweb database that the web app reads and writes.

-- Inquiries: the code, its failing line and exception, and the analysis status
-- (Waiting, Processing, Finish or Error).
CREATE TABLE IF NOT EXISTS inquiry (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  email VARCHAR(255),
  contents MEDIUMTEXT,
  created DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  errortype VARCHAR(255),
  line INT NOT NULL DEFAULT 0,
  result VARCHAR(64)
);

-- Ranked answers of an inquiry, subId 0, 1, ... in rank order; matchedLines is JSON text.
CREATE TABLE IF NOT EXISTS result (
  id INT NOT NULL,
  aId INT NOT NULL,
  matchedLines TEXT,
  time DOUBLE NOT NULL,
  engine VARCHAR(64),
  subId INT NOT NULL,
  KEY idx_result_id (id, subId)
);

-- Likes of a result.
CREATE TABLE IF NOT EXISTS liked (
  id INT NOT NULL,
  subId INT NOT NULL,
  KEY idx_liked_id (id, subId)
);

-- Log entries posted by the plug-in, stored as sent.
CREATE TABLE IF NOT EXISTS log (
  logId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  json TEXT,
  created DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);
