-- Tables of the sotorrent20_06 database that the core and the web app read and write.

-- Stack Overflow posts: questions (PostTypeId 1) and answers (PostTypeId 2).
CREATE TABLE IF NOT EXISTS Posts (
  Id INT NOT NULL PRIMARY KEY,
  PostTypeId INT NOT NULL,
  AcceptedAnswerId INT,
  ParentId INT,
  CreationDate DATETIME,
  DeletionDate DATETIME,
  Score INT NOT NULL DEFAULT 0,
  ViewCount INT,
  Body MEDIUMTEXT,
  OwnerUserId INT,
  OwnerDisplayName VARCHAR(255),
  LastEditorUserId INT,
  LastEditorDisplayName VARCHAR(255),
  LastEditDate DATETIME,
  LastActivityDate DATETIME,
  Title VARCHAR(512),
  Tags VARCHAR(512),
  AnswerCount INT,
  CommentCount INT,
  FavoriteCount INT,
  ClosedDate DATETIME,
  CommunityOwnedDate DATETIME,
  KEY idx_posts_parent (ParentId)
);

-- The Java posts that the web app shows.
CREATE TABLE IF NOT EXISTS JavaPosts (
  Id INT NOT NULL PRIMARY KEY,
  PostTypeId INT NOT NULL,
  ParentId INT,
  OwnerUserId INT,
  Score INT NOT NULL DEFAULT 0,
  Title VARCHAR(512),
  Body MEDIUMTEXT
);

-- Question and answer snippets, and the serialized tree of the question (PDG) built by GenPDG.
CREATE TABLE IF NOT EXISTS PDGs (
  aId INT NOT NULL,
  qId INT NOT NULL,
  qCS MEDIUMTEXT,
  aCS MEDIUMTEXT,
  PDG LONGBLOB,
  PRIMARY KEY (aId, qId)
);

-- The exception that each question is about.
CREATE TABLE IF NOT EXISTS ExceptionIndex (
  qId INT NOT NULL,
  exceptionName VARCHAR(255) NOT NULL,
  PRIMARY KEY (qId, exceptionName)
);
