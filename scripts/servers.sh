#!/usr/bin/env bash
# Installs (Debian packages) and starts on localhost the servers that the service and its tests use:
# MariaDB (3306), PostgreSQL (5432), Redis (6379) and RabbitMQ (5672), then creates the databases
# and the user prd/prd. No systemd here: each server is started directly. Safe to run twice.
set -euo pipefail

PACKAGES="mariadb-server mariadb-client postgresql redis-server rabbitmq-server"
missing=""
for p in $PACKAGES; do
    dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"
done
if [ -n "$missing" ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q $missing
fi

wait_for() { # wait_for NAME COMMAND...
    local name=$1; shift
    for _ in $(seq 1 60); do
        if "$@" >/dev/null 2>&1; then return 0; fi
        sleep 1
    done
    echo "$name did not start" >&2
    return 1
}

# MariaDB
if ! mysqladmin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
    (cd / && nohup mysqld_safe --user=mysql --bind-address=127.0.0.1 >/tmp/mariadb.log 2>&1 &)
    wait_for MariaDB mysqladmin ping
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS prd DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS prd_data DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'prd'@'localhost' IDENTIFIED BY 'prd';
CREATE USER IF NOT EXISTS 'prd'@'127.0.0.1' IDENTIFIED BY 'prd';
GRANT ALL PRIVILEGES ON prd.* TO 'prd'@'localhost';
GRANT ALL PRIVILEGES ON prd_data.* TO 'prd'@'localhost';
GRANT ALL PRIVILEGES ON prd.* TO 'prd'@'127.0.0.1';
GRANT ALL PRIVILEGES ON prd_data.* TO 'prd'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL

# PostgreSQL
PG_VERSION=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$PG_VERSION main" || pg_createcluster "$PG_VERSION" main >/dev/null
pg_lsclusters -h | grep "^$PG_VERSION main" | grep -q online || pg_ctlcluster "$PG_VERSION" main start
wait_for PostgreSQL su postgres -c "psql -tAc 'select 1'"
su postgres -c "psql -v ON_ERROR_STOP=1 -q" <<'SQL'
DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'prd') THEN
    CREATE ROLE prd LOGIN PASSWORD 'prd';
  END IF;
END $$;
SELECT 'CREATE DATABASE prd_data OWNER prd' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'prd_data')\gexec
SQL

# Redis
if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
    redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --logfile /tmp/redis.log
    wait_for Redis redis-cli -h 127.0.0.1 ping
fi

# RabbitMQ
if ! rabbitmq-diagnostics -q ping >/dev/null 2>&1; then
    rabbitmq-server -detached
    wait_for RabbitMQ rabbitmq-diagnostics -q ping
    rabbitmqctl -q await_startup
fi

echo "servers: MariaDB, PostgreSQL, Redis and RabbitMQ are up on localhost"
