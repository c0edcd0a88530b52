-- 报表服务自己的库 (MariaDB), 每次启动执行一次 (spring.sql.init.mode=always), 可重复执行

-- 数据库类型, 与 DbType 的类型一致
CREATE TABLE IF NOT EXISTS prd_database_type (
    id   INT         NOT NULL PRIMARY KEY,
    name VARCHAR(64) NOT NULL
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

INSERT IGNORE INTO prd_database_type (id, name) VALUES (1, 'MySQL'), (2, 'PostgreSQL'), (3, 'Greenplum');

-- 数据源
CREATE TABLE IF NOT EXISTS prd_database (
    id                VARCHAR(64)  NOT NULL PRIMARY KEY,
    name              VARCHAR(128) NOT NULL,
    id_data_base_type INT          NOT NULL,
    host_name         VARCHAR(255),
    port              INT,
    database_name     VARCHAR(128),
    username          VARCHAR(128),
    password          VARCHAR(255),
    available         TINYINT(1)   NOT NULL DEFAULT 0,
    belong_platform   VARCHAR(32),
    belong_tenant     VARCHAR(64),
    create_time       DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time       DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 报表
CREATE TABLE IF NOT EXISTS prd_report (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    code            VARCHAR(128) NOT NULL,
    name            VARCHAR(255) NOT NULL,
    current_version INT          NOT NULL DEFAULT 1,
    resource_code   VARCHAR(128),
    pageable        TINYINT(1)   NOT NULL DEFAULT 0,
    `order`         INT          NOT NULL DEFAULT 0,
    auto_query      TINYINT(1)   NOT NULL DEFAULT 0,
    create_tenant   VARCHAR(64),
    create_platform VARCHAR(32),
    creator         VARCHAR(128),
    create_time     DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 报表版本, report_bin 为压缩后的 prpt 文件
CREATE TABLE IF NOT EXISTS prd_report_version (
    id          BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    report_id   VARCHAR(64)  NOT NULL,
    version     INT          NOT NULL,
    report_bin  LONGBLOB,
    creator     VARCHAR(128),
    create_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 报表参数设置 (按报表版本)
CREATE TABLE IF NOT EXISTS prd_report_param (
    id                 VARCHAR(64)  NOT NULL PRIMARY KEY,
    report_version_id  BIGINT       NOT NULL,
    name               VARCHAR(255) NOT NULL,
    label              VARCHAR(255),
    strict_value_check TINYINT(1)   NOT NULL DEFAULT 0,
    on_top             TINYINT(1)   NOT NULL DEFAULT 0,
    sort               INT          NOT NULL DEFAULT 0,
    as_range           TINYINT(1)   NOT NULL DEFAULT 0,
    create_time        DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time        DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 租户定制: 报表显示隐藏与版本
CREATE TABLE IF NOT EXISTS prd_tenant_customization (
    id             BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_code    VARCHAR(64)  NOT NULL,
    tenant_name    VARCHAR(255),
    report_id      VARCHAR(64)  NOT NULL,
    report_version INT          NOT NULL DEFAULT 0,
    visual         TINYINT(1)   NOT NULL DEFAULT 1,
    modifier       VARCHAR(128),
    update_time    DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_prd_tenant_customization (tenant_code, report_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 异步下载记录
CREATE TABLE IF NOT EXISTS prd_report_download (
    task_id           VARCHAR(64)  NOT NULL PRIMARY KEY,
    user_id           VARCHAR(128) NOT NULL,
    report_version_id BIGINT       NOT NULL,
    output_type       VARCHAR(32),
    output_file_path  VARCHAR(1024),
    page              INT          NOT NULL DEFAULT 0,
    total_pages       INT          NOT NULL DEFAULT 0,
    `row`             INT          NOT NULL DEFAULT 0,
    total_rows        INT          NOT NULL DEFAULT 0,
    status            VARCHAR(32),
    error_message     TEXT,
    create_time       DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time       DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- v1 的表, 只供 v1 到 v2 的迁移 (POST /api/report/pentaho/public/report/v1/sync) 读取
CREATE TABLE IF NOT EXISTS v1_database_type (
    id_database_type INT          NOT NULL PRIMARY KEY,
    code             VARCHAR(64),
    description      VARCHAR(255)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS v1_database (
    id_database      VARCHAR(64)  NOT NULL PRIMARY KEY,
    name             VARCHAR(128) NOT NULL,
    id_database_type INT          NOT NULL,
    host_name        VARCHAR(255),
    port             INT,
    database_name    VARCHAR(128),
    username         VARCHAR(128),
    password         VARCHAR(255),
    belong_platform  VARCHAR(32),
    belong_tenant    VARCHAR(64)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS v1_report (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    code            VARCHAR(128) NOT NULL,
    name            VARCHAR(255) NOT NULL,
    resource_code   VARCHAR(128),
    pageable        TINYINT(1)   NOT NULL DEFAULT 0,
    `order`         INT          NOT NULL DEFAULT 0,
    auto_query      TINYINT(1)   NOT NULL DEFAULT 0,
    belong_tenant   VARCHAR(64),
    belong_platform VARCHAR(32)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- v1 的报表文件, 按 id 顺序成为 v2 的版本 1, 2, ...
CREATE TABLE IF NOT EXISTS v1_tenant_file (
    id          BIGINT        NOT NULL AUTO_INCREMENT PRIMARY KEY,
    report_code VARCHAR(128)  NOT NULL,
    file_path   VARCHAR(1024) NOT NULL
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS v1_report_param (
    id_param           VARCHAR(64)  NOT NULL PRIMARY KEY,
    report_id          VARCHAR(64)  NOT NULL,
    name               VARCHAR(255) NOT NULL,
    label              VARCHAR(255),
    strict_value_check TINYINT(1)   NOT NULL DEFAULT 0,
    on_top             TINYINT(1)   NOT NULL DEFAULT 0,
    sort               INT          NOT NULL DEFAULT 0,
    as_range           TINYINT(1)   NOT NULL DEFAULT 0,
    update_time        DATETIME
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS v1_tenant_visualization (
    id          BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_code VARCHAR(64)  NOT NULL,
    tenant_name VARCHAR(255),
    report_id   VARCHAR(64),
    visual      TINYINT(1)   NOT NULL DEFAULT 1
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;
