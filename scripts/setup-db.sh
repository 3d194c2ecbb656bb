#!/usr/bin/env bash
# Sets up the project's databases on this machine: starts MariaDB when it is not running, points
# host "db" at 127.0.0.1, and creates the databases, users and tables that the code names.
# It can run again on the same machine without harm.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for _ in $(seq 1 60); do
    mariadb-admin ping --silent >/dev/null 2>&1 && break
    sleep 1
  done
fi

if ! grep -qE '^[0-9.]+[[:space:]]+(.*[[:space:]])?db([[:space:]]|$)' /etc/hosts; then
  echo '127.0.0.1 db' >> /etc/hosts
fi

mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS sotorrent20_06 CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS maestroweb CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'sotorrent'@'%' IDENTIFIED BY '<DB_PASSWORD>';
CREATE USER IF NOT EXISTS 'sotorrent'@'localhost' IDENTIFIED BY '<DB_PASSWORD>';
CREATE USER IF NOT EXISTS 'maestroweb'@'%' IDENTIFIED BY '<DB_PASSWORD>';
CREATE USER IF NOT EXISTS 'maestroweb'@'localhost' IDENTIFIED BY '<DB_PASSWORD>';
GRANT ALL PRIVILEGES ON sotorrent20_06.* TO 'sotorrent'@'%';
GRANT ALL PRIVILEGES ON sotorrent20_06.* TO 'sotorrent'@'localhost';
GRANT ALL PRIVILEGES ON maestroweb.* TO 'maestroweb'@'%';
GRANT ALL PRIVILEGES ON maestroweb.* TO 'maestroweb'@'localhost';
FLUSH PRIVILEGES;
SQL

mariadb -uroot sotorrent20_06 < "$top/001_lordenia/src/main/resources/sql/sotorrent20_06.sql"
mariadb -uroot maestroweb < "$top/003_maestroweb/src/main/resources/sql/maestroweb.sql"
