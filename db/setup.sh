#!/bin/bash
# Sets up the MariaDB database the program uses (instance "webdb"), on a Debian machine, as root:
#  - installs mariadb-server if missing,
#  - configures lower_case_table_names=1 (and log_bin_trust_function_creators=1 for getdbkey),
#    re-initialising the data directory if it was created without lower_case_table_names=1,
#  - starts the server without systemd and waits for it,
#  - (re)creates database webdb, the account web/web ('web'@'localhost' and 'web'@'127.0.0.1')
#    with all rights on webdb, and loads src/main/resources/frontoffice/Database/schema.sql.
# Re-running it drops webdb and loads the schema again (all data in webdb is lost).
#
# Usage: sudo db/setup.sh            (environment: DB_PASSWORD to use another password than "web")
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
SCHEMA="$HERE/../src/main/resources/frontoffice/Database/schema.sql"
DB=webdb
DB_USER=web
DB_PASSWORD="${DB_PASSWORD:-web}"
CONF=/etc/mysql/mariadb.conf.d/90-webdb.cnf
DATADIR=/var/lib/mysql
MARKER="$DATADIR/.webdb_lower_case_table_names_1"
LOG=/var/log/mysql/webdb-setup.log

if [ "$(id -u)" != 0 ]; then
	echo "run as root" >&2
	exit 1
fi
[ -f "$SCHEMA" ] || { echo "schema not found: $SCHEMA" >&2; exit 1; }
mkdir -p "$(dirname "$LOG")"

wait_for_apt() {
	local n=0
	while fuser /var/lib/dpkg/lock-frontend /var/lib/dpkg/lock /var/lib/apt/lists/lock >/dev/null 2>&1 \
		|| pgrep -x apt-get >/dev/null || pgrep -x dpkg >/dev/null; do
		[ $n = 0 ] && echo "waiting for apt/dpkg to finish ..."
		n=$((n + 1))
		[ $n -gt 600 ] && { echo "apt/dpkg still busy after 10 min" >&2; exit 1; }
		sleep 1
	done
}

server_up() {
	mysqladmin --protocol=socket ping >/dev/null 2>&1
}

stop_server() {
	if server_up; then
		echo "stopping MariaDB ..."
		mysqladmin --protocol=socket shutdown || true
		local n=0
		while server_up || pgrep -x mariadbd >/dev/null || pgrep -x mysqld >/dev/null; do
			n=$((n + 1)); [ $n -gt 60 ] && { echo "server does not stop" >&2; exit 1; }
			sleep 1
		done
	fi
}

start_server() {
	mkdir -p /run/mysqld /var/log/mysql
	chown mysql:mysql /run/mysqld /var/log/mysql
	echo "starting MariaDB ..."
	# no systemd here: mysqld_safe in the background, detached from this shell
	setsid nohup mysqld_safe >>"$LOG" 2>&1 < /dev/null &
	local n=0
	until server_up; do
		n=$((n + 1))
		[ $n -gt 60 ] && { echo "MariaDB did not come up, see $LOG and /var/log/mysql/error.log" >&2; exit 1; }
		sleep 1
	done
}

# 1. package
wait_for_apt
if ! dpkg-query -W -f='${Status}' mariadb-server 2>/dev/null | grep -q "install ok installed"; then
	echo "installing mariadb-server ..."
	export DEBIAN_FRONTEND=noninteractive
	apt-get update
	wait_for_apt
	apt-get install -y mariadb-server
	wait_for_apt
fi

# 2. configuration (read at the next server start)
cat > "$CONF" <<EOF
# written by db/setup.sh
[mysqld]
# the program writes table names in mixed case
lower_case_table_names = 1
# schema.sql creates the stored function getdbkey
log_bin_trust_function_creators = 1
EOF

# 3. the data directory must have been initialised with lower_case_table_names=1
if [ ! -f "$MARKER" ]; then
	running_lctn=""
	if server_up; then
		running_lctn="$(mariadb -N -B -e 'SELECT @@lower_case_table_names')"
	fi
	if [ "$running_lctn" != "1" ]; then
		stop_server
		# only system schemas (and an old webdb) may be in it; anything else is kept and MariaDB
		# just starts with the new setting
		others="$(find "$DATADIR" -mindepth 1 -maxdepth 1 -type d \
			! -name mysql ! -name performance_schema ! -name sys ! -name webdb ! -name '#*' -printf '%f ' 2>/dev/null || true)"
		if [ -z "$others" ]; then
			echo "re-initialising $DATADIR with lower_case_table_names=1 ..."
			rm -rf "${DATADIR:?}"/*
			mariadb-install-db --user=mysql --datadir="$DATADIR" --skip-test-db >>"$LOG" 2>&1
		else
			echo "keeping $DATADIR (other databases: $others)"
		fi
	fi
	touch "$MARKER"
fi

# 4. server
if server_up; then
	if [ "$(mariadb -N -B -e 'SELECT @@lower_case_table_names')" != "1" ] \
		|| [ "$(mariadb -N -B -e 'SELECT @@log_bin_trust_function_creators')" != "1" ]; then
		stop_server
		start_server
	fi
else
	start_server
fi

# 5. database, account, schema
mariadb --protocol=socket <<EOF
DROP DATABASE IF EXISTS $DB;
CREATE DATABASE $DB CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
ALTER USER '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
ALTER USER '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON $DB.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON $DB.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
EOF
mariadb --protocol=socket --default-character-set=utf8mb4 "$DB" < "$SCHEMA"

tables="$(mariadb -N -B -e "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='$DB'")"
echo "webdb ready: $tables tables, account $DB_USER on localhost:3306"
