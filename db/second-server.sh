#!/bin/bash
# Starts a second MariaDB server on this machine, the target of the database copy (DBCopyMain),
# on a Debian machine, as root, after db/setup.sh (mariadb-server installed):
#  - its own data directory, socket and pid file, listening on 127.0.0.2:3306 (the main server
#    listens on 127.0.0.1:3306), lower_case_table_names=1, run as user mysql without systemd,
#  - (re)creates database webdb with the account web/web ('web'@'127.0.0.%' and 'web'@'localhost')
#    and loads src/main/resources/frontoffice/Database/schema.sql,
#  - adds the program user the copy logs in with (login copy, password copy, dbuser 2 in group 1):
#    the main account web is accepted on webdb only for local host names (Factory.getFactory),
#    and 127.0.0.2 is not one of them.
# Re-running it leaves a running server up and empties its webdb again (all data in it is lost);
# the main server and its webdb are not touched.
#
# Usage: sudo db/second-server.sh   (environment: DB_PASSWORD as for db/setup.sh, default "web")
# Then: DBCopyMain localhost webdb web web 127.0.0.2 webdb copy copy [dd.MM.yyyy]
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
SCHEMA="$HERE/../src/main/resources/frontoffice/Database/schema.sql"
DB=webdb
DB_USER=web
DB_PASSWORD="${DB_PASSWORD:-web}"
HOST=127.0.0.2
DATADIR=/var/lib/mysql-second
RUNDIR=/run/mysqld-second
SOCK="$RUNDIR/mysqld.sock"
PID="$RUNDIR/mysqld.pid"
LOG=/var/log/mysql/second-server.log

if [ "$(id -u)" != 0 ]; then
	echo "run as root" >&2
	exit 1
fi
[ -f "$SCHEMA" ] || { echo "schema not found: $SCHEMA" >&2; exit 1; }
command -v mariadbd >/dev/null || { echo "mariadbd not found, run db/setup.sh first" >&2; exit 1; }

server_up() {
	mysqladmin --no-defaults --socket="$SOCK" -uroot ping >/dev/null 2>&1
}

sql() {
	mariadb --no-defaults --socket="$SOCK" -uroot --default-character-set=utf8mb4 "$@"
}

# 1. data directory
mkdir -p "$RUNDIR" "$(dirname "$LOG")"
chown mysql:mysql "$RUNDIR" "$(dirname "$LOG")"
if [ ! -d "$DATADIR/mysql" ]; then
	echo "initialising $DATADIR ..."
	mkdir -p "$DATADIR"
	chown mysql:mysql "$DATADIR"
	mariadb-install-db --no-defaults --user=mysql --datadir="$DATADIR" --skip-test-db \
		--lower-case-table-names=1 >>"$LOG" 2>&1
fi

# 2. server
if ! server_up; then
	echo "starting the second MariaDB on $HOST:3306 ..."
	setsid nohup mariadbd --no-defaults --user=mysql --datadir="$DATADIR" --socket="$SOCK" --pid-file="$PID" \
		--bind-address="$HOST" --port=3306 --skip-name-resolve --lower-case-table-names=1 \
		--log-bin-trust-function-creators=1 --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
		--log-error="$LOG" >>"$LOG" 2>&1 </dev/null &
	n=0
	until server_up; do
		n=$((n + 1))
		[ $n -gt 60 ] && { echo "second MariaDB did not come up, see $LOG" >&2; exit 1; }
		sleep 1
	done
fi

# 3. database, account, schema, program user
sql <<EOF
DROP DATABASE IF EXISTS $DB;
CREATE DATABASE $DB CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.%' IDENTIFIED BY '$DB_PASSWORD';
ALTER USER '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
ALTER USER '$DB_USER'@'127.0.0.%' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON $DB.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON $DB.* TO '$DB_USER'@'127.0.0.%';
FLUSH PRIVILEGES;
EOF
sql "$DB" < "$SCHEMA"
sql "$DB" <<EOF
INSERT INTO dbuser (dbuserID, Name, Description, TimeStamp, DBGroupID, Login, Password, Locale, Active, Special,
    CanWrite, bequeath, CreatorID, Passwordtype, LastPasswordChange, RequestCount)
  VALUES (2, 'copy', NULL, NOW(), 1, 'copy', 'copy', 'de', 1, 0, 1, 0, NULL, 0, NOW(), 0);
EOF

tables="$(sql -N -B -e "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='$DB'")"
echo "second webdb ready: $tables tables, account $DB_USER and program user copy/copy on $HOST:3306"
