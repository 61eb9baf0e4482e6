-- The agent's tables (read and written by DatabaseConnector) and the myLEAD catalog's tables.
-- Loading it again changes nothing.

CREATE TABLE IF NOT EXISTS agent_subscriptions (
  subscription_id  VARCHAR(255) NOT NULL,
  topic_id         VARCHAR(255) NOT NULL,
  dn               VARCHAR(255),
  messagebox_url   VARCHAR(1024),
  broker_url       VARCHAR(1024),
  subscription_epr VARCHAR(1024),
  time             DATETIME
);

CREATE TABLE IF NOT EXISTS agent_special_file_info (
  file_id  VARCHAR(255) NOT NULL,
  type     VARCHAR(255),
  topic_id VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS agent_file_transfer_info (
  transfer_id VARCHAR(255) NOT NULL,
  file_id     VARCHAR(255),
  new_file_id VARCHAR(255),
  parent_id   VARCHAR(255),
  user_dn     VARCHAR(255),
  metadata    MEDIUMTEXT
);

CREATE TABLE IF NOT EXISTS agent_special_file_transfer_info (
  transfer_id VARCHAR(255) NOT NULL,
  file_id     VARCHAR(255),
  file_key    VARCHAR(255),
  file_type   VARCHAR(255),
  user_dn     VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS agent_notification_file_transfer_info (
  transfer_id   VARCHAR(255) NOT NULL,
  file_id       VARCHAR(255),
  file_name     VARCHAR(255),
  user_dn       VARCHAR(255),
  experiment_id VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS agent_file_transfer_subscriptions (
  topic_id         VARCHAR(255) NOT NULL,
  subscription_id  VARCHAR(255),
  messagebox_url   VARCHAR(1024),
  broker_url       VARCHAR(1024),
  subscription_epr VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS mylead_users (
  dn             VARCHAR(255) NOT NULL PRIMARY KEY,
  name           VARCHAR(255),
  address_street VARCHAR(255),
  whiteboard_id  VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS mylead_objects (
  resource_id VARCHAR(255) NOT NULL PRIMARY KEY,
  owner_dn    VARCHAR(255) NOT NULL,
  type        VARCHAR(16) NOT NULL,
  parent_id   VARCHAR(255),
  topic_id    VARCHAR(255),
  status      VARCHAR(64),
  metadata    MEDIUMTEXT NOT NULL,
  created     DATETIME(6) NOT NULL DEFAULT CURRENT_TIMESTAMP(6),
  INDEX (owner_dn),
  INDEX (parent_id)
);

CREATE TABLE IF NOT EXISTS mylead_notifications (
  resource_id VARCHAR(255) NOT NULL,
  dn          VARCHAR(255) NOT NULL,
  type        VARCHAR(255) NOT NULL,
  content     MEDIUMTEXT,
  time        DATETIME(6) NOT NULL DEFAULT CURRENT_TIMESTAMP(6),
  INDEX (resource_id)
);
