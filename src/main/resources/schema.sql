-- Tables and columns that the SQL in src/main/java reads or writes.
-- Author, item and notification ids are strings; tenant, user, group, profile and disposition ids are
-- numbers; times are epoch seconds.

CREATE TABLE author (
	id				VARCHAR(64) NOT NULL,
	tenantId		BIGINT NOT NULL,
	name			VARCHAR(255),
	firstName		VARCHAR(255),
	middleName		VARCHAR(255),
	lastName		VARCHAR(255),
	email			VARCHAR(255),
	influenceScore	DOUBLE DEFAULT 0,
	enterpriseScore	INT DEFAULT 0,
	spamScore		INT DEFAULT 0,
	gender			INT DEFAULT 0,
	birthday		BIGINT DEFAULT 0,
	timezone		VARCHAR(64),
	locale			VARCHAR(32),
	locationName	VARCHAR(255),
	bio				TEXT,
	deletionTime	BIGINT NOT NULL DEFAULT 0,
	PRIMARY KEY (tenantId, id)
);

-- id is the author's id: one author has a row per account
CREATE TABLE authoraccounts (
	id				VARCHAR(64) NOT NULL,
	tenantId		BIGINT NOT NULL,
	type			VARCHAR(64),
	user			VARCHAR(255),
	fullname		VARCHAR(255),
	imageURL		VARCHAR(1024),
	profileURL		VARCHAR(1024),
	updateTime		BIGINT DEFAULT 0,
	personId		VARCHAR(64),
	relation		INT DEFAULT -1,
	INDEX (tenantId, id)
);

CREATE TABLE socialitems (
	id				VARCHAR(64) NOT NULL,
	tenantId		BIGINT NOT NULL,
	profileId		BIGINT,
	socialItemId	VARCHAR(255),
	url				VARCHAR(1024),
	title			TEXT,
	publicationId	VARCHAR(255),
	authorAccount	VARCHAR(255),
	datePublished	BIGINT,
	mediatype		INT,
	author			VARCHAR(255),
	influenceScore	DOUBLE,
	relevancy		DOUBLE,
	startTime		BIGINT,
	workedById		BIGINT,
	dispositionId	BIGINT,
	wasResponded	BIGINT,
	resDate			BIGINT,
	gotAuthor		INT,
	NLUTask			INT,
	NLUTime			BIGINT,
	rulesTask		INT,
	rulesTime		BIGINT,
	NBATask			INT,
	NBATime			BIGINT,
	assignedTime	BIGINT,
	source			VARCHAR(64),
	authorId		VARCHAR(64),
	sentiment		DOUBLE,
	dispositionTime	BIGINT,
	personId		VARCHAR(64),
	topicThreadId	VARCHAR(64),
	lang			VARCHAR(32),
	pictureURL		VARCHAR(1024),
	linkURL			VARCHAR(1024),
	linkCaption		TEXT,
	iconURL			VARCHAR(1024),
	likeCount		BIGINT,
	description		TEXT,
	place			VARCHAR(255),
	videoURL		VARCHAR(1024),
	parentId		VARCHAR(64),
	retweet			INT,
	favorite		INT,
	contentid		VARCHAR(64),
	PRIMARY KEY (tenantId, id)
);

CREATE TABLE socialitemsdata (
	id						VARCHAR(64) NOT NULL,
	tenantId				BIGINT NOT NULL,
	socialitemid			VARCHAR(255),
	profileid				BIGINT,
	creationtime			BIGINT,
	fulldata				MEDIUMTEXT,
	replydata				MEDIUMTEXT,
	telligentKnowledged		CHAR(1),
	telligentContainerId	VARCHAR(64),
	PRIMARY KEY (tenantId, id)
);

CREATE TABLE dispositions (
	id				BIGINT NOT NULL AUTO_INCREMENT,
	tenantId		BIGINT NOT NULL,
	disposition		VARCHAR(255),
	isClose			INT DEFAULT 0,
	deletionTime	BIGINT NOT NULL DEFAULT 0,
	PRIMARY KEY (id)
);

CREATE TABLE profiles (
	id				BIGINT NOT NULL AUTO_INCREMENT,
	groupId			BIGINT,
	PRIMARY KEY (id)
);

CREATE TABLE groups (
	id				BIGINT NOT NULL AUTO_INCREMENT,
	tenantId		BIGINT NOT NULL,
	name			VARCHAR(255),
	deletionTime	BIGINT NOT NULL DEFAULT 0,
	PRIMARY KEY (id)
);

CREATE TABLE groupusers (
	groupId			BIGINT NOT NULL,
	userId			BIGINT NOT NULL,
	PRIMARY KEY (groupId, userId)
);

CREATE TABLE users (
	id				BIGINT NOT NULL AUTO_INCREMENT,
	email			VARCHAR(255),
	chatEnabled		INT DEFAULT 0,
	emailEnabled	INT DEFAULT 0,
	socialEnabled	INT DEFAULT 0,
	PRIMARY KEY (id)
);

-- day: 1 Monday to 7 Sunday
CREATE TABLE tenantworkinghours (
	tenantId		BIGINT NOT NULL,
	day				INT NOT NULL,
	startHour		INT,
	startMin		INT,
	endHour			INT,
	endMin			INT,
	PRIMARY KEY (tenantId, day)
);

CREATE TABLE tenantholidays (
	tenantId		BIGINT NOT NULL,
	holidayTime		BIGINT NOT NULL
);

CREATE TABLE usernotifications (
	id				VARCHAR(64) NOT NULL,
	tenantId		BIGINT NOT NULL,
	userId			BIGINT,
	subject			VARCHAR(255),
	itemId			VARCHAR(64),
	dueDate			BIGINT,
	creationTime	BIGINT,
	expired			INT DEFAULT 0,
	deletionTime	BIGINT NOT NULL DEFAULT 0,
	PRIMARY KEY (id)
);
