-- The tables PermissionManager reads.
CREATE TABLE IF NOT EXISTS `groups` (
    `id` INT NOT NULL PRIMARY KEY,
    `name` VARCHAR(64),
    `title` VARCHAR(255),
    `type` VARCHAR(16)
);
-- A group with a row of type "mysql" fetches its members with the query in `connection`; `key`
-- names the result column that holds the member ids.
CREATE TABLE IF NOT EXISTS `group_connections` (
    `group` INT NOT NULL,
    `type` VARCHAR(16),
    `key` VARCHAR(64),
    `connection` TEXT
);
-- `group` includes `member`.
CREATE TABLE IF NOT EXISTS `group_includes` (
    `group` INT NOT NULL,
    `member` INT NOT NULL
);
-- `group` holds the permission `type` over the group `permit`.
CREATE TABLE IF NOT EXISTS `group_permissions` (
    `type` VARCHAR(64),
    `group` INT NOT NULL,
    `permit` INT NOT NULL
);
CREATE TABLE IF NOT EXISTS `group_members` (
    `group` INT NOT NULL,
    `member` INT NOT NULL
);
